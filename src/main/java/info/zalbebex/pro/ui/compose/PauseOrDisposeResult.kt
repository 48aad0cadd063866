/*
 * Result object for a resume/pause lifecycle effect whose pause and dispose step does nothing at
 * all.
 */
package info.zalbebex.pro.ui.compose

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * The scope is stored but never read by this class.
 */
class PauseOrDisposeResult(
    @Suppress("UnusedParameter") private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {

    // Nothing to undo on pause or dispose.
    override fun runPauseOrOnDisposeEffect() {}
}
