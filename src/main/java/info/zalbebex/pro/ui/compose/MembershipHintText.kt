package info.zalbebex.pro.ui.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 成为会员后可无限制使用20+项功能！\n活动名额有限, 是否立即跳转或获取兑换码？
internal val MembershipHintText: @Composable () -> Unit = {
    Text("成为会员后可无限制使用20+项功能！\n活动名额有限, 是否立即跳转或获取兑换码？")
}
