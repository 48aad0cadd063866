/*
 * Every call yields a separate MutableFloatState starting at 0f, so callers share nothing.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

internal object FilterOffsetHeightState : () -> MutableFloatState {
    override fun invoke() = mutableFloatStateOf(0f)
}
