/*
 * Searches and opens details through URLs the caller builds. Search results reuse the BaseData
 * envelope from the mwai package, here holding a list of yunduo SearchItem.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.mwai.BaseData;
import info.zalbebex.pro.mvp.model.entity.yunduo.DetailResult;
import info.zalbebex.pro.mvp.model.entity.yunduo.SearchItem;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface YunDuoService {

    // 搜索
    @GET
    Observable<BaseData<List<SearchItem>>> getYunDuoSearch(@Url String url);

    // 详情
    @GET
    Observable<DetailResult> getYunDuoDetail(@Url String url);
}
