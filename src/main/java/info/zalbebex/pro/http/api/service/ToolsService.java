/*
 * Calls tool endpoints whose results are read as plain strings: random text or video for a tool
 * id, and pictures generated from one or two texts. It also runs a list search that returns
 * ManZhan entries.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.tools.ManZhan;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ToolsService {
    @GET("randomText")
    Observable<String> getRandomText(@Query("toolId") String toolId);

    @GET("randomVideo")
    Observable<String> getRandomVideo(@Query("toolId") String toolId);

    @GET("createPic")
    Observable<String> createPic(@Query("mode") int mode, @Query("text") String text);

    @GET("createPicTwo")
    Observable<String> createPicWithTwoTexts(@Query("toolId") String toolId, @Query("text1") String text1, @Query("text2") String text2);

    //搜索
    @GET("manzhan")
    Observable<List<ManZhan>> searchManZhan(@Query("key") String key);

}
