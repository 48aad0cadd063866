/*
 * Retrofit endpoints for app, payment, parsing-rule, base and discount settings, mostly as RxJava
 * Observables, with one suspend call for the mine-page items.
 */
package info.zalbebex.pro.http.api.service

import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.BaseConfig
import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.DiscountInfo
import info.zalbebex.pro.mvp.model.entity.ParseRule
import info.zalbebex.pro.mvp.model.entity.PayConfig
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ConfigService {
    
    @GET("mobile/config")
    fun config(): Observable<AppConfig>
    
    @GET("payConfig")
    fun getPayConfig(): Observable<PayConfig>
    
    @GET("parseRule")
    fun getParseRule(): Observable<ParseRule>
    
    @GET
    fun getBaseConfig(@Url url: String?): Observable<BaseConfig>
    
    @GET("mineItems")
    suspend fun getMineItems(): MutableList<AppConfig.MineItem>
    
    /**
     * Wraps the body in a Response so callers can check status and headers before reading the raw
     * bytes.
     */
    @GET
    fun fetchUrlBody(@Url url: String?): Observable<Response<ResponseBody>>
    
    @GET("load124")
    fun load(): Observable<BaseResp<Void>>
    
    @GET("discountInfo")
    fun getDiscountInfo(): Observable<DiscountInfo>
}
