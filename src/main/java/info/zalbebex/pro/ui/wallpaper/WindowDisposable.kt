/*
 * Holds the window and a reference cell that is meant to contain its insets controller, and undoes
 * the fullscreen setup when disposed.
 */
package info.zalbebex.pro.ui.wallpaper

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.jvm.internal.Ref

// Restores the system bars and window insets handling when the overlay is disposed.
internal class WindowDisposable(
    private val window: Window?,
    private val ref: Ref.ObjectRef<WindowInsetsControllerCompat?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Ref.ObjectRef lets the controller be set after this object is built. If the window or
        // the controller is still null, dispose does nothing.
        if (window != null && ref.element != null) {
            ref.element!!.show(WindowInsetsCompat.Type.systemBars())
            // Passing true makes the window fit its content inside the system bars again.
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
    }
}
