package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.DanmuItem;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 弹幕服务
 */
public interface DanmakuService {

    /**
     * 发送弹幕
     * 对应服务端: POST /addDanmu
     */
    @FormUrlEncoded
    @POST("addDanmu")
    Observable<BaseResp> addDanmaku(
            @Field("title") String title,
            @Field("number") String number,
            @Field("content") String content,
            @Field("time") long time,
            @Field("color") int color,
            @Field("type") int type);

    /**
     * 获取弹幕列表
     * 对应服务端: GET /getAllDanmu
     */
    @GET("getAllDanmu")
    Observable<List<DanmuItem>> getAllDanmaku(
            @Query("title") String title,
            @Query("number") String number);
}
