package info.zalbebex.pro.http.api.service

import info.zalbebex.pro.mvp.model.entity.UserInfo
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Account calls for coroutine callers.
 */
interface NewUserService {

    /**
     * Redeems an activation code for the user uid; the answer carries the new expire date.
     */
    @GET("account/useCode")
    suspend fun useCode(@Query("code") code: String, @Query("uid") uid: Int): UserInfo
}
