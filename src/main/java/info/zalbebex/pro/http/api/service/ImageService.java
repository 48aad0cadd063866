package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.ImageData;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImageService {

    // 图片列表; seed is the id of the last picture shown, 0 for the first page
    @GET("images")
    Observable<List<ImageData>> getImages(@Query("seed") int seed);
}
