/*
 * Fetches search results and images from URLs the caller builds. Both replies use the same
 * BaseData envelope, each with a different payload type.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.mwai.BaseData;
import info.zalbebex.pro.mvp.model.entity.mwai.ImageResult;
import info.zalbebex.pro.mvp.model.entity.mwai.SearchResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MwaiService {

    //搜索
    @GET
    Observable<BaseData<SearchResult>> getSearchResult(@Url String url);

    //图片
    @GET
    Observable<BaseData<ImageResult>> getImageResult(@Url String url);
}
