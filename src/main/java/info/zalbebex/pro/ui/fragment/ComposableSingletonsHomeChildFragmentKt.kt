package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsHomeChildFragmentKt {
    /**
     * Empty body, so lambda2 applies ZalbebexTheme around a composable that emits nothing.
     */
    val lambda1: @Composable () -> Unit = @Composable {
    }
    val lambda2: @Composable () -> Unit = @Composable {
        ZalbebexTheme(content = ComposableSingletonsHomeChildFragmentKt.lambda1)
    }
}
