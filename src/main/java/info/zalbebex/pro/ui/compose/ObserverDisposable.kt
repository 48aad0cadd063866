/*
 * Disposal result that removes the observer from the owner's lifecycle, so callbacks stop once the
 * enclosing DisposableEffect leaves composition.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
