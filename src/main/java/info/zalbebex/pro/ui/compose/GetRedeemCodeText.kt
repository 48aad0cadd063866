package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 获取兑换码
internal val GetRedeemCodeText: @Composable RowScope.() -> Unit = {
    Text("获取兑换码", color = Color.Gray)
}
