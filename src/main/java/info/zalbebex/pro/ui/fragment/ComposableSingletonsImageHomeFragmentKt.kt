package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsImageHomeFragmentKt {
    /**
     * No content here, so ZalbebexTheme in lambda2 wraps an empty composable.
     */
    val lambda1: @Composable () -> Unit = @Composable {
    }
    val lambda2: @Composable () -> Unit = @Composable {
        ZalbebexTheme(content = ComposableSingletonsImageHomeFragmentKt.lambda1)
    }
}
