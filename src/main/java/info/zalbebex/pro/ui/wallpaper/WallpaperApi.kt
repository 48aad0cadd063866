/*
 * Retrofit endpoint that fetches one page of wallpapers; limit defaults to 20 items.
 */
package info.zalbebex.pro.ui.wallpaper

import retrofit2.http.GET
import retrofit2.http.Query

interface WallpaperApi {
    @GET("api/wallpaper")
    suspend fun getWallpapers(
        @Query("msg") msg: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 20
    ): WallpaperResponse
}
