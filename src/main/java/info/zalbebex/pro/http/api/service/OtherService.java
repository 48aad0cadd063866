/*
 * Groups several content lookups in one Retrofit interface: anime filtering, short TV detail and
 * video, detail and play data, and cartoon or comic searches. Several methods share a path and
 * differ only in which query parameters they send, so the server tells them apart by those
 * parameters. Every path starts with a slash, so Retrofit resolves it from the host root and drops
 * any path segment in the base URL.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.mvp.model.entity.ShortTvDetailResult;
import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface OtherService {

    @GET("/anime/filter")
    Observable<BasePagingResult<Anime>> filterAnime(@Query("tag") String type,
                                                    @Query("year") String year, @Query("region") String region, @Query("page") int page);

    @GET("/duanju2")
    Observable<ShortTvDetailResult> getShortTvDetail(@Query("bookId") String bookId);

    /**
     * Shares /duanju2 with getShortTvDetail. The added videoId is what separates this call, which
     * returns a wrapped string rather than the detail.
     */
    @GET("/duanju2")
    Observable<BaseResp<String>> getShortTvVideo(@Query("bookId") String bookId, @Query("videoId") String videoId);

    @GET("/manhua_fanqie")
    Observable<AnimeDetail> getAnimeDetail(@Query("bookId") String bookId);

    @GET("/manhua_fanqie")
    Observable<PlayDetail> getPlayDetail(@Query("itemId") String itemId);

    @GET("/dongman_fanqie")
    Observable<List<ShortTvSearchResult.Item>> searchDongman(@Query("name") String name, @Query("page") int page);

    /**
     * Sends the same request as searchDongman plus a header named method. A null method leaves
     * that header out.
     */
    @GET("/dongman_fanqie")
    Observable<List<ShortTvSearchResult.Item>> searchDongmanWithMethod(@Header("method") String method,@Query("name") String name, @Query("page") int page);

    @GET("/manhua_fanqie")
    Observable<List<ShortTvSearchResult.Item>> searchManhua(@Query("name") String name, @Query("page") int page);

}
