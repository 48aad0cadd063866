/*
 * Reply wrapper for the wallpaper endpoint; data may be null, not only empty.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.annotation.Keep

@Keep
data class WallpaperResponse(
    val code: Int,
    val msg: String,
    val data: List<WallpaperItem>?
)
