/*
 * Holds an empty composable and a second one that renders it inside ZalbebexTheme.
 */
package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsHomeFragmentKt {
    val lambda1: @Composable () -> Unit = @Composable {
    }
    val lambda2: @Composable () -> Unit = @Composable {
        // Reuses this object's single lambda1 instance as the theme content.
        ZalbebexTheme(content = ComposableSingletonsHomeFragmentKt.lambda1)
    }
}
