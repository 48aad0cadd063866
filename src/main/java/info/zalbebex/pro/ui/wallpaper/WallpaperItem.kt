/*
 * One wallpaper entry; @Keep keeps the class and its field names intact under shrinking.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.annotation.Keep

@Keep
data class WallpaperItem(
    val id: Long,
    val name: String,
    val cname: String,
    val author: String,
    val phone_img_url: String,
    val video_url: String
)
