package info.zalbebex.pro.ui.compose

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.compose.viewmodel.PayViewModel
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Membership page: cover, privileges, the three plans (lifetime, year, month) with the prices of
 * the pay config, and the dialogs of PayViewModel (pay method, transfer remarks, redeem codes).
 * onPreviewImage shows a picture by url or drawable id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PayScreen(
    cover: String?,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onPreviewImage: (String?, Int?) -> Unit,
    model: PayViewModel = viewModel(),
) {
    val ui by model.uiStateFlow.collectAsState()
    val dialog by model.dialogStateFlow.collectAsState()
    val activity = LocalContext.current as? Activity
    // The remark flags: second = Alipay, third = WeChat.
    val alipayFlag = remember { mutableStateOf(false) }
    val wechatFlag = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { model.loadConfig() }

    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(title = { Text("开通会员") }, navigationIcon = { PayScreenIconButton(onBack) })
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 15.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (!cover.isNullOrEmpty()) {
                ZalbebexImage(
                    model = cover,
                    url = "cover",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = InvokeWithText(onPreviewImage, cover))
                )
            }
            Card(colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface), content = VipPrivilegeContent)

            if (ui.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            val prices = ui.payConfig?.prices ?: emptyList()
            val plans = listOf(
                "永久会员" to SelectPayMethodAt0(model),
                "年度会员" to SelectPayMethodAt1(model),
                "月度会员" to SelectPayMethodAt2(model),
            )
            plans.forEachIndexed { index, (name, select) ->
                PlanRow(name, prices.getOrNull(index), ui.selectedPayMethod == index, select)
            }

            val uid = ui.userInfo?.uid ?: 0
            Text(
                text = if (uid != 0) "UID: $uid (点击复制, 转账时请备注)" else "请先登录后再开通",
                color = MyTheme.colors.onSurfaceVariant,
                fontSize = 13.sp,
                modifier = Modifier.clickable(onClick = CopyUidAction(uid))
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { model.showDialog(PayDialogState.OpenMiniProgramPrompt(true)) }, content = GetRedeemCodeText)
                TextButton(onClick = OpenPaymentNotActivatedHint(model)) { Text("付款后未激活?") }
            }
        }
    }

    PayDialogs(dialog, ui, model, activity, alipayFlag, wechatFlag, onOpenLogin, onPreviewImage)
}

@Composable
private fun PlanRow(name: String, price: Int?, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) MyTheme.colors.viewHoverBg else MyTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(name, color = MyTheme.colors.onSurface, fontSize = 16.sp, modifier = Modifier.weight(1f))
        Text(
            text = if (price != null) "¥$price" else "",
            color = MyTheme.colors.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun PayDialogs(
    dialog: PayDialogState,
    ui: PayUiState,
    model: PayViewModel,
    activity: Activity?,
    alipayFlag: MutableState<Boolean>,
    wechatFlag: MutableState<Boolean>,
    onOpenLogin: () -> Unit,
    onPreviewImage: (String?, Int?) -> Unit,
) {
    val dismiss: () -> Unit = { model.dismissDialog() }
    val prompt: (PayDialogState) -> Unit = { model.showDialog(it) }
    when (dialog) {
        PayDialogState.None -> {}
        PayDialogState.PayMethodSheet -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = dismiss) { Text("取消") } },
            title = { Text("选择支付方式") },
            text = {
                Column {
                    SheetOption("支付宝支付", DismissAndRunWithActivity(dismiss, activity) { model.invokeAlipaySdk(it) })
                    SheetOption("支付宝转账", DismissAndShowAlipayRemark(dismiss, {}, prompt))
                    SheetOption("微信转账", DismissAndShowWxpayRemark(dismiss, {}, prompt))
                    SheetOption("兑换码", DismissAndShowMiniProgramPrompt(dismiss, prompt))
                }
            }
        )
        PayDialogState.LoginPrompt -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = { dismiss(); onOpenLogin() }) { Text("去登录") } },
            dismissButton = { TextButton(onClick = dismiss) { Text("取消") } },
            title = { Text("提示") },
            text = { Text("请先登录后再开通会员") }
        )
        PayDialogState.AlipayRemarkPrompt -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = AliZhiTransferAction(activity, dismiss, alipayFlag, ui), content = ActivateText) },
            dismissButton = { TextButton(onClick = WxTransferAction(onPreviewImage, ui, dismiss, alipayFlag)) { Text("收款码") } },
            title = { Text("支付宝转账") },
            text = {
                RemarkText(ui, alipayFlag, ToggleZfbMethod(onPreviewImage, alipayFlag))
            }
        )
        PayDialogState.WxpayRemarkPrompt -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = ZfbTransferAction(onPreviewImage, ui, dismiss, wechatFlag)) { Text("收款码") } },
            dismissButton = { TextButton(onClick = CopyWechatNumberAndDismiss(ui, dismiss)) { Text("复制微信号") } },
            title = { Text("微信转账") },
            text = {
                RemarkText(ui, wechatFlag, ToggleWxMethod(onPreviewImage, wechatFlag))
            }
        )
        PayDialogState.PaymentNotActivatedHint -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = CopyWechatOnly(ui)) { Text("复制微信号") } },
            dismissButton = { TextButton(onClick = dismiss) { Text("关闭") } },
            title = { Text("付款后未激活") },
            text = { Text("请添加客服微信 ${ui.wechatNumber ?: ""} 并发送付款截图与UID, 客服将为您手动激活") }
        )
        is PayDialogState.OpenMiniProgramPrompt -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = OpenMiniProgramAction(dialog, dismiss), content = OpenMiniProgramText) },
            dismissButton = {
                TextButton(onClick = OpenMiniProgramPromptConfirm(dismiss, { model.fetchGiftCode(it) }, dialog), content = GetRedeemCodeText)
            },
            title = { Text("提示") },
            text = MembershipHintText
        )
        is PayDialogState.GiftCodeResult -> AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = OpenGiftMiniProgram(dialog, dismiss), content = RedeemText) },
            dismissButton = { TextButton(onClick = CopyGiftCode(dialog, dismiss), content = CopyRedeemCodeText) },
            title = { Text("兑换码") },
            text = { Text(dialog.giftCode, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
        )
    }
}

@Composable
private fun SheetOption(title: String, onClick: () -> Unit) {
    Text(
        text = title,
        color = MyTheme.colors.onSurface,
        fontSize = 16.sp,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)
    )
}

/** The remark hint of a transfer: the UID to write, and the box that shows how to write it. */
@Composable
private fun RemarkText(ui: PayUiState, flag: MutableState<Boolean>, toggle: () -> Unit) {
    Column {
        Text("转账时请务必备注您的UID: ${ui.userInfo?.uid ?: ""}, 否则无法自动激活")
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable(onClick = toggle)) {
            Checkbox(checked = flag.value, onCheckedChange = { toggle() })
            Text("我已查看备注方式")
        }
    }
}
