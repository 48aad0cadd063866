/*
 * Waits 100 ms, then requests focus for the given requester and shows the software keyboard if a
 * controller exists.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal suspend fun focusAndShowKeyboard(
    requester: FocusRequester,
    controller: SoftwareKeyboardController?,
) {
    delay(100)
    // Any exception is swallowed; if focus fails, the keyboard is never shown.
    try {
        requester.requestFocus()
        controller?.show()
    } catch (_: Exception) {}
}
