/*
 * Wraps the search endpoints: site search, keyword suggestions, hot terms, search logging, disk
 * searches, several named sources, detail lookup, cookie updates, a server-side search cache and
 * domain search rules. Most methods return an Observable that sends its request on subscription.
 * The two cache methods return a Call instead, and it sends nothing until the caller runs execute
 * or enqueue. saveSearchCache puts source, key and page in the query string and only data in the
 * form body. fetchUrlBody takes any URL and returns the full Response, so the status, headers and
 * raw body all reach the caller.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.SearchCacheResult;
import info.zalbebex.pro.mvp.model.entity.SearchItem;
import info.zalbebex.pro.mvp.model.entity.SearchRule;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * searchDiskPaged and searchDisk both post to search/disk2. The first sends key and page, the
 * second adds the source, time, type and exact filters. Both decode a list of paged results, as
 * searchDiskLegacy does on search/disk.
 */
public interface SearchService {

    // 获取站内源搜索结果
    @FormUrlEncoded
    @POST("search2")
    Observable<List<SearchItem>> searchV2(
            @Field("type") String type,
            @Field("key") String key,
            @Field("page") int page);

    /**
     * Posts the partial keyword together with the type, and gets the suggestions back as plain
     * strings.
     */
    @FormUrlEncoded
    @POST("search/associate")
    Observable<List<String>> getAssociateKeywords(
            @Field("keyword") String keyword,
            @Field("type") String type);

    /**
     * Reads hot terms by type alone through a GET query, whereas suggestions use a form post.
     */
    @GET("search/hot")
    Observable<List<String>> getHotSearch(@Query("type") String type);

    // 搜索记录
    @FormUrlEncoded
    @POST("search/log")
    Observable<BaseResp> logSearch(
            @Field("keyword") String keyword,
            @Field("type") String type);

    // 站外网盘 搜索结果
    @FormUrlEncoded
    @POST("search/disk")
    Observable<List<BasePagingResult<SearchItem>>> searchDiskLegacy(
            @Field("key") String key);


    // 站外网盘 分页搜索结果
    @FormUrlEncoded
    @POST("search/disk2")
    Observable<List<BasePagingResult<SearchItem>>> searchDiskPaged(
            @Field("key") String key,
            @Field("page") int page
    );

    // 站外网盘 筛选搜索结果
    @FormUrlEncoded
    @POST("search/disk2")
    Observable<List<BasePagingResult<SearchItem>>> searchDisk(
            @Field("key") String key,
            @Field("page") int page,
            @Field("source") String source,
            @Field("time") String time,
            @Field("type") String type,
            @Field("exact") String exact
    );

    // 银饰搜索
    @GET("yinshi")
    Observable<List<SearchItem>> searchYinshi(@Query("name") String name);

    // 南风搜索
    @GET("ziyuan_nanfeng")
    Observable<List<SearchItem>> searchNanfeng(@Query("name") String name);

    // 银饰新版
    @GET("yinshi2")
    Observable<List<SearchItem>> searchYinshi2(@Query("name") String name);

    // 获取任意URL的响应
    @GET
    Observable<Response<ResponseBody>> fetchUrlBody(@Url String url);

    // 获取银饰详情
    @GET("yinshi")
    Observable<AnimeDetail> getYinshiDetail(@Query("link") String detailLink);

    // 更新cookie
    @FormUrlEncoded
    @POST("updateCookie")
    Observable<BaseResp> updateCookie(@Field("domain") String domain, @Field("data") String data);

    // 获取搜索缓存
    @GET("search/cache")
    Call<List<SearchCacheResult>> getSearchCache(
            @Query("source") String source,
            @Query("key") String key,
            @Query("page") int page);

    // 保存搜索缓存
    @FormUrlEncoded
    @POST("search/cache")
    Call<BaseResp> saveSearchCache(
            @Query("source") String source,
            @Query("key") String key,
            @Query("page") int page,
            @Field("data") String data);

    // 获取搜索规则
    @GET("search/rule")
    Observable<List<SearchRule>> getSearchRules();

    // 添加搜索规则
    @FormUrlEncoded
    @POST("search/rule")
    Observable<BaseResp> addSearchRule(@Field("domain") String domain);

    // 删除搜索规则
    @DELETE("search/rule")
    Observable<BaseResp> deleteSearchRule(@Query("domain") String domain);

}
