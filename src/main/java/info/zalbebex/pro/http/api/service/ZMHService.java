/*
 * Fetches search results, comic info and details from URLs the caller builds, each wrapped in the
 * zmh BaseBean envelope.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.zmh.BaseBean;
import info.zalbebex.pro.mvp.model.entity.zmh.ComicInfo;
import info.zalbebex.pro.mvp.model.entity.zmh.Detail;
import info.zalbebex.pro.mvp.model.entity.zmh.SearchResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ZMHService {
    // 搜索
    @GET
    Observable<BaseBean<SearchResult>> getZmhSearch(@Url String url);

    /**
     * Comic info comes back in the same BaseBean envelope, with ComicInfo as the payload type.
     */
    @GET
    Observable<BaseBean<ComicInfo>> getZmhComicInfo(@Url String url);

    // 详情
    @GET
    Observable<BaseBean<Detail>> getZmhDetail(@Url String url);
}
