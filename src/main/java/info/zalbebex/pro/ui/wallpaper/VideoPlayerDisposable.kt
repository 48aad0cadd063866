/*
 * Cleanup result for a disposable effect around an ExoPlayer. On disposal it detaches the
 * lifecycle observer and releases the player.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

internal class VideoPlayerDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so no lifecycle event can reach it while the player is
        // being released or after.
        owner.lifecycle.removeObserver(observer)
        player.release()
    }
}
