package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.HomeData;
import info.zalbebex.pro.mvp.model.entity.WeekUpdate;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomeService {

    // 首页数据, by source name
    @GET("home")
    Observable<HomeData> getHomeData(@Query("source") String source);

    // 每周更新, one list per weekday
    @GET("weekUpdate")
    Observable<List<List<WeekUpdate>>> getWeekUpdates(@Query("type") String type);
}
