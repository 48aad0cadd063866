package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 打开小程序
internal val OpenMiniProgramText: @Composable RowScope.() -> Unit = {
    Text("打开小程序")
}
