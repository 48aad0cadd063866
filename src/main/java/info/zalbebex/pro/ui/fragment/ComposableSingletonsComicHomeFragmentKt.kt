package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.compose.ComicHomeScreen
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsComicHomeFragmentKt {
    val lambda1: @Composable () -> Unit = @Composable {
        ComicHomeScreen()
    }
    val lambda2: @Composable () -> Unit = @Composable {
        // ComicHomeScreen renders inside ZalbebexTheme through lambda1, the single instance this
        // object holds.
        ZalbebexTheme(content = ComposableSingletonsComicHomeFragmentKt.lambda1)
    }
}
