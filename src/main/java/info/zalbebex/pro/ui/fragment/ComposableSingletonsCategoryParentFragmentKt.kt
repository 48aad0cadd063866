package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.compose.CategoryParentScreen
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsCategoryParentFragmentKt {
    val lambda1: @Composable () -> Unit = @Composable {
        CategoryParentScreen()
    }
    val lambda2: @Composable () -> Unit = @Composable {
        // Wraps CategoryParentScreen in ZalbebexTheme, reusing the one lambda1 instance held by this
        // object.
        ZalbebexTheme(content = ComposableSingletonsCategoryParentFragmentKt.lambda1)
    }
}
