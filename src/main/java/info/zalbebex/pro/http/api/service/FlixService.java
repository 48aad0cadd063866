package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.flix.FlixVideoItem;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Calls to the Flix site; the caller builds the full URL, which replaces the base URL.
 */
public interface FlixService {

    // 视频信息
    @GET
    Observable<BaseResp<FlixVideoItem>> getMetadata(@Url String url);

    // 播放源
    @GET
    Observable<BaseResp<List<FlixVideoItem.SourceItem>>> getSources(@Url String url);
}
