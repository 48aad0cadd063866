/*
 * Flips the second flag held in flag, and when it ends up set, passes the zfb drawable to onPick
 * with a null string.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import info.zalbebex.pro.R

class ToggleZfbMethod(
    private val onPick: (String?, Int?) -> Unit,
    private val flag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        writeSecondFlag(flag, !readSecondFlag(flag))
        // The flag is read after the write, so only turning it on calls onPick; turning it off
        // calls nothing.
        if (readSecondFlag(flag)) onPick(null, R.drawable.zfb)
    }
}
