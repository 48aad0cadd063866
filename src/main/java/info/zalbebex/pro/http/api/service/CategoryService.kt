/*
 * Retrofit endpoints that read and write category data as form-encoded POSTs, with the write done
 * as a suspend call.
 */
package info.zalbebex.pro.http.api.service

import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.CategoryCacheData
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CategoryService {
    
    @FormUrlEncoded
    @POST("getCategory")
    fun fetchCategory(@Field("type") type: String?): Observable<CategoryCacheData>
    
    /**
     * Both fields are non-null here, unlike the read, and the reply is a generic wrapper with an
     * untyped payload.
     */
    @FormUrlEncoded
    @POST("updateCategory")
    suspend fun updateCategory(@Field("type") type: String, @Field("data") data: String): BaseResp<Any>
}
