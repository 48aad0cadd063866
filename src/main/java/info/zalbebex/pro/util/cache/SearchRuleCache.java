/*
 * Stores search rules and a filter list as Gson JSON in the search SPUtils store, and turns them
 * back into lists with TypeToken. Without a saved value, the rules default to five built-in
 * entries of type DEFAULT, VIP, COMICS, MAGNET and CLOUD, and the filters default to an empty
 * list.
 */
package info.zalbebex.pro.util.cache;

import com.google.gson.reflect.TypeToken;

import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.util.SPUtils;
import info.zalbebex.pro.util.Utils;

import java.util.List;

public class SearchRuleCache {
    public static List<SearchRule> getSearchRules(){
        String json = SPUtils.getInstance("search").getString("search_rule",
                "[ { \"type\": \"DEFAULT\", \"name\": \"动漫\" }, { \"type\": \"VIP\", \"name\": \"VIP\" }, { \"type\": \"COMICS\", \"name\": \"漫画\" }, { \"type\": \"MAGNET\", \"name\": \"磁力\" }, { \"type\": \"CLOUD\", \"name\": \"云盘\" } ]");
        // Parsing is not guarded, so malformed stored JSON throws from Gson. Passing null to
        // setSearchRules writes "null", which then reads back as a null list.
        return Utils.getGson().fromJson(json,new TypeToken<List<SearchRule>>(){}.getType());
    }

    public static List<String> getFilters(){
        String json = SPUtils.getInstance("search").getString("filters",
                "[]");
        return Utils.getGson().fromJson(json,new TypeToken<List<String>>(){}.getType());
    }

    public static void setSearchRules(List<SearchRule> rules){
        String json = Utils.getGson().toJson(rules);
        SPUtils.getInstance("search").putString("search_rule", json);
    }

    public static void setFilters(List<String> filters){
        SPUtils.getInstance("search").putString("filters", Utils.getGson().toJson(filters));
    }
}
