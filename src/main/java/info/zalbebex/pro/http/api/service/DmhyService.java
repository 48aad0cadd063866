/*
 * Posts search and detail requests as form bodies to a host chosen on each call, and decodes the
 * replies into SearchResult and Detail.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.dmhy.Detail;
import info.zalbebex.pro.mvp.model.entity.dmhy.SearchResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DmhyService {

    @FormUrlEncoded
    @POST
    Observable<SearchResult> search(
            @Url String host,
            @Field("keyword") String keyword,
            @Field("page") int page,
            @Field("searchType") String searchType,
            @Field("serverType") String serverType);

    @FormUrlEncoded
    @POST
    Observable<Detail> getDetail(@Url String host, @Field("link") String link, @Field("id") String id);
}
