package info.zalbebex.pro.http.api.service;

import com.google.gson.JsonObject;

import info.zalbebex.pro.mvp.model.entity.age.AgeMoreList;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls to the AGE site; the caller builds the full URL, which replaces the base URL.
 */
public interface AgeService {

    // 详情, read as plain JSON (video, player_vip, player_jx)
    @GET
    Observable<JsonObject> getAgeDetail(@Url String url);

    // 列表分页
    @GET
    Observable<AgeMoreList> getMoreList(@Url String url, @Query("page") int page,
            @Query("size") int size);
}
