package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 去兑换
internal val RedeemText: @Composable RowScope.() -> Unit = {
    Text("去兑换")
}
