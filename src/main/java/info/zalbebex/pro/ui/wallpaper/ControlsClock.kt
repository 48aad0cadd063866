package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Updates the clock once a second for as long as the controls are shown.
internal suspend fun tickClockWhileControlsVisible(
    controlsVisible: MutableState<Boolean>,
    clock: androidx.compose.runtime.MutableState<Long>,
) {
    // Checked before each tick, so hiding the controls stops updates within a second.
    while (isControlsVisible(controlsVisible)) {
        VideoPlayerOverlayClock.setTime(clock, System.currentTimeMillis())
        delay(1000)
    }
}
