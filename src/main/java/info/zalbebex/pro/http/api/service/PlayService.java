/*
 * Fetches play details for a link and records a play source through a form post. The third
 * argument of savePlay is sent under the form key playLink.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlayService {

    // 获取anime的播放详情
    @GET("mobile/animePlay")
    Observable<PlayDetail> getAnimePlay(@Query("link") String link);

    // 记录播放源
    @FormUrlEncoded
    @POST("play")
    Observable<BaseResp> savePlay(
            @Field("url") String url,
            @Field("name") String name,
            @Field("playLink") String palyLink);

}
