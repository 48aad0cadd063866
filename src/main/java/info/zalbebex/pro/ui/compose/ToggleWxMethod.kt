/*
 * Flips the third flag held in flag, and when it ends up set, passes the wx_method drawable to
 * onPick with a null string.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableState
import info.zalbebex.pro.R

class ToggleWxMethod(
    private val onPick: (String?, Int?) -> Unit,
    private val flag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        writeThirdFlag(flag, !readThirdFlag(flag))
        // The flag is read after the write, so only turning it on calls onPick; turning it off
        // calls nothing.
        if (readThirdFlag(flag)) onPick(null, R.drawable.wx_method)
    }
}
