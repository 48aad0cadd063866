package info.zalbebex.pro.mvp.model.webs;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Comic source on the origins of Api.MWAI_HOSTS and the addresses of Api.MWAI_URL. Its search page
 * has the markup of its category pages: "div#dataList a[href]" entries with "div.title",
 * "div.thumb_img[data-src]" and "div.badge". Detail and chapter pages follow the ComicParse
 * markup; the reader takes a chapter's images from the site's image API instead.
 */
public class Mwai extends ComicParse {

    /** Words that mark a title or text as adult content. */
    private static final String[] SEX_WORDS = {
            "成人", "18禁", "R18", "H漫", "里番", "肉番", "色情", "工口", "无码"};

    public static boolean isTureAddress(String url) {
        return matches(url, Api.MWAI_HOSTS, Api.MWAI_URL);
    }

    /**
     * True when the text holds one of the adult-content words; null or empty text is not.
     */
    public static boolean isSex(String text) {
        if (EmptyUtil.isEmpty(text)) {
            return false;
        }
        for (String word : SEX_WORDS) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BasePagingResult<SearchItem> searchData(Document document, String key, int page) {
        BasePagingResult<SearchItem> result = new BasePagingResult<>(link, page);
        List<SearchItem> items = new ArrayList<>();
        Element list = document.selectFirst("div#dataList");
        if (list != null) {
            for (Element a : list.select("a[href]")) {
                String title = text(a, "div.title");
                // Adult and filtered titles are left out, as in the category list.
                if (EmptyUtil.isEmpty(title) || isSex(title) || isFilter(title)) {
                    continue;
                }
                SearchItem item = new SearchItem();
                item.setTitle(title);
                item.setLink(absUrl(a.attr("href")));
                Element pic = a.selectFirst("div.thumb_img");
                if (pic != null) {
                    item.setCover(absUrl(pic.attr("data-src")));
                }
                item.setStatus(text(a, "div.badge"));
                item.setComic(true);
                items.add(item);
            }
        }
        result.setResults(items);
        result.setHasMore(list != null && !list.select("a[href]").isEmpty());
        return result;
    }
}
