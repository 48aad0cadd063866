/*
 * Requests URLs the caller builds and decodes them in three ways: into SmallApiData, into
 * VideoResult, or as a raw Response that keeps the status and body.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.SmallApiData;
import info.zalbebex.pro.mvp.model.entity.VideoResult;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SmallApiService {

    @GET
    Observable<SmallApiData> getSmallApiData(@Url String url);

    @GET
    Observable<Response<ResponseBody>> getSmallApiResponse(@Url String url);

    @GET
    Observable<VideoResult> getVideoResult(@Url String url);

}
