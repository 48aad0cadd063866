package info.zalbebex.pro.ui.compose.route

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Texts of the UID and activation-code dialogs of the "Mine" tab.

@Composable
internal fun uidDialogTitle() = Text("提示")

@Composable
internal fun uidDialogPayText() = Text("激活")

@Composable
internal fun uidCopyText() = Text("复制UID")

@Composable
internal fun codeDialogTitle() = Text("使用激活码激活会员")

@Composable
internal fun codeConfirmText() = Text("使用")

@Composable
internal fun codePayText() = Text("捐赠激活")

@Composable
internal fun activationLabel() = Text("请粘贴上激活码")
