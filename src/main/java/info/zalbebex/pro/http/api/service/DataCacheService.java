package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.AnimeDetailCache;
import info.zalbebex.pro.mvp.model.entity.BaseResp;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 数据缓存服务 - 视频解析、源探测、缓存存取
 */
public interface DataCacheService {

    /**
     * 获取视频播放地址
     * 对应服务端: GET /getVideoUrl
     *
     * @param playUrl 视频页面URL
     * @return 视频直链地址
     */
    @GET("getVideoUrl")
    Observable<BaseResp<String>> getVideoUrl(
            @Query("playUrl") String playUrl);

    /**
     * 探测解析源是否可用
     *
     * @param url 解析源URL
     * @return 响应（不关心内容，只关心状态码）
     */
    @HEAD
    Observable<Response<Void>> probeUrl(
            @Url String url);

    /**
     * 获取缓存的解析结果
     * 对应服务端: GET /cacheDetail
     *
     * @param detailUrl 详情页URL
     * @param count     force 参数
     * @return 缓存结果
     */
    @GET("cacheDetail")
    Observable<AnimeDetailCache> getCachedDetail(
            @Query("detailUrl") String detailUrl,
            @Query("force") int count);

    /**
     * 保存解析结果到缓存
     * 对应服务端: POST /cacheDetail
     *
     * @param detailUrl 详情页URL
     * @param title     番剧标题
     * @param data      快照数据（序列化后的字符串）
     */
    @FormUrlEncoded
    @POST("cacheDetail")
    Observable<BaseResp> saveDetailCache(
            @Field("detailUrl") String detailUrl,
            @Field("title") String title,
            @Field("snapshot") String data);

    /**
     * 保存某集的播放地址到缓存
     * 对应服务端: POST /cachePlay
     *
     * @param playUrl   播放页 URL
     * @param detailUrl 所属详情页 URL
     * @param videoUrl  视频直链地址
     */
    @FormUrlEncoded
    @POST("cachePlay")
    Observable<BaseResp> savePlayCache(
            @Field("playUrl") String playUrl,
            @Field("detailUrl") String detailUrl,
            @Field("videoUrl") String videoUrl);
}
