/*
 * Reads and toggles thumbs by position: a batch list of thumbed positions, one position's status,
 * and a post that toggles it and returns an integer. Both single-position calls send the wire key
 * positon, whatever the Java parameter is called.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.BaseResp;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ThumbService {

    // 获取已点赞的位置（一次性批量）
    @GET("thumb/haves")
    Observable<List<Integer>> getThumbHaves();

    // 查询单个位置点赞状态
    @GET("thumb")
    Observable<BaseResp<Boolean>> getThumbStatus(@Query("positon") int id);

    // 点赞 / 取消点赞
    @FormUrlEncoded
    @POST("thumb")
    Observable<BaseResp<Integer>> postThumb(@Field("positon") int id);
}
