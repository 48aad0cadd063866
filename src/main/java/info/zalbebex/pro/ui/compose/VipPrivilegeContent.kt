/*
 * Draws a membership privilege panel: a gradient-styled heading above a fixed list of feature
 * descriptions, each drawn by PrivilegeItemRow. It is a ColumnScope extension, so it must be
 * called inside a column, yet it lays everything out in its own padded, start-aligned Column.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal val VipPrivilegeContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Copying titleSmall keeps the theme's size and spacing while overriding only the brush
        // and weight.
        Text(
            text = "VIP 尊享特权",
            style = MaterialTheme.typography.titleSmall
                .copy(
                    brush = accentGradient,
                    fontWeight = FontWeight.ExtraBold
                )
        )
        Spacer(Modifier.height(14.dp))
        // Entries show in list order, one row per string.
        listOf(
            "播放器高级功能 (倍速、悬浮播放等)",
            "支持电视投屏、网页投屏、电视端APP",
            "解锁会员专享超清源、搜索源、影视分类",
            "支持收藏动漫更新检测",
            "支持本地缓存、磁力聚合下载、云盘聚合搜索(支持百度、阿里、迅雷等多种云盘，可保存到自己云盘在线极速播放或下载)",
            "多主题和桌面图标任意切换",
            "看视频和漫画免弹窗打扰",
            "支持播放缓冲整集，可改善部分卡顿情况",
            "发弹幕可选择颜色和类型（永久专享）",
            "可在设置里关闭所有广告（永久专享）",
            "可解锁观看已下架的资源（永久专享）"
        ).forEach { str ->
            PrivilegeItemRow(str)
            // The spacer follows every row, including the last, so 8dp of extra space sits below
            // the final item.
            Spacer(Modifier.height(8.dp))
        }
    }
}
