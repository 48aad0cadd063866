package info.zalbebex.pro.ui.fragment

import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.compose.CouponScreen
import info.zalbebex.pro.ui.theme.ZalbebexTheme

internal object ComposableSingletonsCouponFragmentKt {
    val lambda1: @Composable () -> Unit = @Composable {
        CouponScreen()
    }
    val lambda2: @Composable () -> Unit = @Composable {
        // CouponScreen is drawn inside ZalbebexTheme, and both lambdas are single object-held
        // instances.
        ZalbebexTheme(content = ComposableSingletonsCouponFragmentKt.lambda1)
    }
}
