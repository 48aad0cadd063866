package info.zalbebex.pro.ui.compose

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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.R
import info.zalbebex.pro.ui.theme.MyTheme

/** Values shown by the settings page; SettingActivity fills them from the caches. */
data class SettingsState(
    val versionName: String = "",
    val themeName: String = "",
    val darkModeValue: String = "",
    val playerCoreValue: String = "",
    val pressSpeedValue: String = "",
    val playDefaultValue: String = "",
    val cacheSizeValue: String = "",
    val autoCheckWifiChecked: Boolean = false,
    val parseApiChecked: Boolean = false,
    val sortHomeChecked: Boolean = false,
    val autoNextChecked: Boolean = false,
    val showInStatusChecked: Boolean = false,
    val closeFloatPlayChecked: Boolean = false,
    val updateNotifyChecked: Boolean = false,
    val snackbarFixChecked: Boolean = false,
    val showNewCommentChecked: Boolean = false,
    val showCommentChecked: Boolean = false,
    val showSeeSeeChecked: Boolean = false,
    val showRecommendChecked: Boolean = false,
    val rotateChecked: Boolean = false,
    val screenshotChecked: Boolean = false,
)

/**
 * Settings page. A row tap reports its R.id to onItemClick, a switch its R.id and new value to
 * onSwitchChanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    state: SettingsState,
    onBackClick: () -> Unit,
    onItemClick: (Int) -> Unit,
    onSwitchChanged: (Int, Boolean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(
            title = { Text("设置") },
            navigationIcon = {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            }
        )
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            SettingsGroup("常规")
            SettingsItem("主题", state.themeName) { onItemClick(R.id.rl_theme) }
            SettingsItem("深色模式", state.darkModeValue) { onItemClick(R.id.ll_dark_mode) }
            SettingsItem("桌面图标", "") { onItemClick(R.id.rl_logo) }
            SettingsItem("首页数据源排序", "") { onItemClick(R.id.fl_switch_source) }
            SettingsItem("搜索源排序", "") { onItemClick(R.id.fl_switch_search) }
            SettingsSwitch("首页优先显示历史", state.sortHomeChecked) { onSwitchChanged(R.id.cb_sort_home, it) }
            SettingsSwitch("隐藏看看", state.showSeeSeeChecked) { onSwitchChanged(R.id.cb_seesee, it) }
            SettingsSwitch("关闭推荐", state.showRecommendChecked) { onSwitchChanged(R.id.cb_recommend, it) }
            SettingsSwitch("动漫更新提醒", state.updateNotifyChecked) { onSwitchChanged(R.id.cb_check_update, it) }
            SettingsSwitch("移动网络提醒", state.autoCheckWifiChecked) { onSwitchChanged(R.id.cb_wifi_warn, it) }
            SettingsSwitch("提示条修复", state.snackbarFixChecked) { onSwitchChanged(R.id.cb_snackbar, it) }

            SettingsGroup("播放")
            SettingsItem("播放内核", state.playerCoreValue) { onItemClick(R.id.ll_video_core) }
            SettingsItem("长按倍速", state.pressSpeedValue) { onItemClick(R.id.ll_press_long) }
            SettingsItem("快进时长", "") { onItemClick(R.id.rl_seek) }
            SettingsItem("默认播放", state.playDefaultValue) { onItemClick(R.id.rl_play_default) }
            SettingsItem("进度条图标", "") { onItemClick(R.id.ll_player_thumb) }
            SettingsSwitch("自动播放下一集", state.autoNextChecked) { onSwitchChanged(R.id.cb_auto_next, it) }
            SettingsSwitch("状态栏显示播放", state.showInStatusChecked) { onSwitchChanged(R.id.cb_in_status, it) }
            SettingsSwitch("接口解析播放", state.parseApiChecked) { onSwitchChanged(R.id.cb_api_play, it) }
            SettingsSwitch("关闭悬浮播放", state.closeFloatPlayChecked) { onSwitchChanged(R.id.cb_float_play, it) }
            SettingsSwitch("自动旋转", state.rotateChecked) { onSwitchChanged(R.id.cb_rotate, it) }
            SettingsSwitch("截图按钮", state.screenshotChecked) { onSwitchChanged(R.id.cb_screenshot, it) }
            SettingsSwitch("显示最新评论", state.showNewCommentChecked) { onSwitchChanged(R.id.cb_comment, it) }
            SettingsSwitch("显示评论", state.showCommentChecked) { onSwitchChanged(R.id.cb_comment2, it) }

            SettingsGroup("其他")
            SettingsItem("广告管理", "") { onItemClick(R.id.fl_ad_manage) }
            SettingsItem("清除缓存", state.cacheSizeValue) { onItemClick(R.id.fl_clear) }
            SettingsItem("检查更新", state.versionName) { onItemClick(R.id.fl_check_update) }
            SettingsItem("意见反馈", "") { onItemClick(R.id.fl_feedback) }
            SettingsItem("用户协议", "") { onItemClick(R.id.ll_user) }
            SettingsItem("隐私协议", "") { onItemClick(R.id.ll_privacy) }
        }
    }
}

@Composable
private fun SettingsGroup(title: String) {
    Text(
        text = title,
        color = MyTheme.colors.primary,
        fontSize = 13.sp,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp)
    )
}

@Composable
private fun SettingsItem(title: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(MyTheme.colors.surface)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = MyTheme.colors.onSurface, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, color = MyTheme.colors.onSurfaceVariant, fontSize = 13.sp)
    }
}

@Composable
private fun SettingsSwitch(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MyTheme.colors.surface)
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = MyTheme.colors.onSurface, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
