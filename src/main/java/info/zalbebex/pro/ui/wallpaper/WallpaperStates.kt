package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState

// Reads and writes of the wallpaper screen's single states, as its small actions call them.

fun selectWallpaper(state: MutableState<WallpaperItem?>, item: WallpaperItem?) {
    state.value = item
}

fun isControlsVisible(state: MutableState<Boolean>): Boolean = state.value

fun setControlsVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/** The time shown by the preview overlay's clock. */
object VideoPlayerOverlayClock {
    fun setTime(state: MutableState<Long>, time: Long) {
        state.value = time
    }
}
