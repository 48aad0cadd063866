package info.zalbebex.pro.mvp.model;

import com.google.gson.reflect.TypeToken;
import com.privenix.core.http.cases.base.UseCase;

import org.jsoup.nodes.Document;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.SearchService;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.entity.SearchRule;
import info.zalbebex.pro.mvp.model.webs.WebParse;
import info.zalbebex.pro.util.JsoupUtils;
import info.zalbebex.pro.util.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 搜索数据: the server turns a search rule and keyword into source links, and each source link is
 * searched on its own.
 */
public class SearchModel {

    /**
     * The server's answer for a rule, keyword and page as one result. A first item with status
     * "SUCCESS" carries the source links in links; other items are results to show as they are.
     */
    public Observable<BasePagingResult<SearchItem>> searchRulePage(SearchRule rule, String keyword, int page) {
        return UseCase.get(SearchService.class).searchV2(rule.getType(), keyword, page)
                .map(items -> toResult(null, page, items, false));
    }

    /**
     * One page of one source, delivered on the main thread. Links under Api.API_PREFIX are JSON
     * APIs that get the page as the "page" parameter; any other link is a site's search page for
     * that page, parsed by the site's WebParse.
     */
    public Observable<BasePagingResult<SearchItem>> searchPage(String link, String keyword, int page) {
        Observable<BasePagingResult<SearchItem>> request;
        if (link.startsWith(Api.API_PREFIX)) {
            String url = link + (link.contains("?") ? "&" : "?") + "page=" + page;
            request = UseCase.get(SearchService.class).fetchUrlBody(url)
                    .map(response -> parseApiResult(link, page, response));
        } else {
            request = JsoupUtils.fetchDocument(link)
                    .map(document -> parseSearchPage(link, keyword, page, document));
        }
        return request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static BasePagingResult<SearchItem> parseSearchPage(String link, String keyword, int page, Document document) {
        WebParse parse = WebParse.getInstance(link);
        if (parse == null) {
            throw new IllegalStateException("未知地址错误:" + link);
        }
        return parse.searchData(document, keyword, page);
    }

    /**
     * The API answers {"results": [SearchItem...], "hasMore": boolean}; the result is tagged with
     * the link and page so that paging asks the same link again.
     */
    private static BasePagingResult<SearchItem> parseApiResult(String link, int page, Response<ResponseBody> response) throws Exception {
        if (!response.isSuccessful() || response.body() == null) {
            throw new HttpException(response);
        }
        BasePagingResult<SearchItem> body = Utils.getGson().fromJson(response.body().string(),
                new TypeToken<BasePagingResult<SearchItem>>() {
                }.getType());
        if (body == null) {
            return toResult(link, page, null, false);
        }
        return toResult(link, page, body.getResults(), body.hasMore());
    }

    private static BasePagingResult<SearchItem> toResult(String link, int page, List<SearchItem> items, boolean hasMore) {
        BasePagingResult<SearchItem> result = new BasePagingResult<>(link, page);
        result.setResults(items);
        result.setHasMore(hasMore);
        return result;
    }
}
