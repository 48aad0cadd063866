package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 跳转激活
internal val ActivateText: @Composable RowScope.() -> Unit = {
    Text("跳转激活")
}
