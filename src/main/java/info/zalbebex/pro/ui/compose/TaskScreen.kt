package info.zalbebex.pro.ui.compose

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import info.zalbebex.pro.R
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Task center: score, daily sign-in, video ad task, banner ad slot and the exchange menu. Menu
 * rows report their R.id to onMenuItemSelected; the video task reports whether a watch is left.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskScreen(
    state: TaskState,
    bannerContainer: FrameLayout,
    onBack: () -> Unit,
    onSignClick: () -> Unit,
    onMenuItemSelected: (Int) -> Unit,
    onVideoAdClick: (Boolean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(
            title = { Text("任务中心") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            },
            actions = {
                TextButton(onClick = { onMenuItemSelected(R.id.tv_score_ranking) }) { Text("积分排行") }
            }
        )
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("我的积分", color = MyTheme.colors.onSurfaceVariant, fontSize = 13.sp)
                Text("${state.totalScore}", color = MyTheme.colors.primary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                Button(onClick = onSignClick, modifier = Modifier.padding(top = 8.dp)) { Text("每日打卡") }
            }

            TaskGroup("每日任务")
            val canWatch = state.videoWatchedCount < state.videoMaxCount && state.videoCooldownSeconds <= 0
            TaskRow(
                "观看视频 (${state.videoWatchedCount}/${state.videoMaxCount})",
                if (state.videoCooldownSeconds > 0) "${state.videoCooldownSeconds}秒后可看" else state.videoAdHint
            ) { onVideoAdClick(canWatch) }
            TaskRow("点击广告", state.adTaskHint) { onMenuItemSelected(R.id.rl_banner_ad) }
            if (state.isBannerVisible) {
                AndroidView(factory = { bannerContainer }, modifier = Modifier.fillMaxWidth())
            }
            TaskRow("积分码兑换", "关注公众号 ${state.wxPublicNameValue} 获取") { onMenuItemSelected(R.id.rl_code) }
            TaskRow("分享", "") { onMenuItemSelected(R.id.rl_share) }
            TaskRow("绑定小程序", "") { onMenuItemSelected(R.id.rl_bind_wxapp) }
            TaskRow("赞助", "一元200积分") { onMenuItemSelected(R.id.rl_donate) }

            TaskGroup("积分兑换")
            TaskRow("1天会员", "150积分") { onMenuItemSelected(R.id.rl_vip_1) }
            TaskRow("7天会员", "800积分") { onMenuItemSelected(R.id.rl_vip_3) }
            TaskRow("一个月会员", "2500积分") { onMenuItemSelected(R.id.rl_vip_4) }
            TaskRow("收藏夹容量 +50", "1000积分") { onMenuItemSelected(R.id.rl_collection) }
            TaskRow("动态头像", "6000积分") { onMenuItemSelected(R.id.rl_5) }
            TaskRow("授权码", "") { onMenuItemSelected(R.id.rl_auth) }
            TaskRow("修改邮箱", "1000积分") { onMenuItemSelected(R.id.rl_update_email) }
            TaskRow("进度条图标", "") { onMenuItemSelected(R.id.rl_seekbar) }
        }
    }
}

@Composable
private fun TaskGroup(title: String) {
    Text(
        text = title,
        color = MyTheme.colors.primary,
        fontSize = 13.sp,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp)
    )
}

@Composable
private fun TaskRow(title: String, hint: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(MyTheme.colors.surface)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = MyTheme.colors.onSurface, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(hint, color = MyTheme.colors.onSurfaceVariant, fontSize = 12.sp)
    }
}
