/*
 * Connects MineViewModel state to MineScreen and turns the screen's clicks into navigation,
 * dialogs and view-model calls. A lifecycle observer refreshes the user state each time the owner
 * resumes. Every click goes through one handler, which sends logged-out users to LoginActivity
 * unless the target is in a short allowlist. Changing the header background takes two steps: the
 * album picker result feeds a UCrop intent, and the crop result hands a file path to
 * model.updateAvatar. The activation-code dialog calls model.redeemCode, and the resulting
 * isRedeemLoading flag drives the host activity's loading view.
 */
package info.zalbebex.pro.ui.compose.route

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel

import com.yalantis.ucrop.UCrop

import info.zalbebex.pro.R
import info.zalbebex.pro.init.BaseActivity
import info.zalbebex.pro.ui.activity.AboutActivity
import info.zalbebex.pro.ui.activity.AuthCodeActivity
import info.zalbebex.pro.ui.activity.CollectionActivity
import info.zalbebex.pro.ui.activity.CommentManageActivity
import info.zalbebex.pro.ui.activity.CouponActivity
import info.zalbebex.pro.ui.activity.HistoryActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.SettingActivity
import info.zalbebex.pro.ui.activity.ShareActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.ui.activity.UserInfoActivity
import info.zalbebex.pro.ui.compose.MineScreen
import info.zalbebex.pro.ui.compose.viewmodel.MineViewModel
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.DownloaderHelper
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ResUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.UploadImageUtil
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.ThemeCache

/**
 * With the default argument, viewModel() returns the instance scoped to the nearest
 * ViewModelStoreOwner, so recompositions reuse the same model and its state.
 */
@Composable
fun MineRoute(model: MineViewModel = viewModel()) {
    // The click handler and the dialogs read uiState from the latest composition, so login and VIP
    // checks use the newest emitted state.
    val uiState by model.uiState.collectAsState()
    val context = LocalContext.current
    // This is used only for the showLoading and hideLoading2 calls in the effect further down.
    val activity = context as? BaseActivity
    
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on lifecycleOwner, so a new owner gets a fresh observer and onDispose
    // removes the old one, which prevents duplicate refreshes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // ON_RESUME also fires on first entry and after returning from any activity
                // started here, so edits made elsewhere, such as in UserInfoActivity, show up on
                // return.
                model.refreshUserState()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // These flags and the code text use remember, not rememberSaveable, so they last across
    // recompositions but are reset when the activity is recreated.
    var uidDialog by remember { mutableStateOf(false) }
    var codeDialog by remember { mutableStateOf(false) }
    var activationCode by remember { mutableStateOf("") }
    
    // There are no keys, so each color is resolved once per entry into composition; a toolbar
    // colour change while this screen is shown appears only after re-entry.
    val toolbarColor = remember { Color(ResUtil.getColor(ThemeCache.getToolbarColor())) }
    val redColor = remember { Color(ResUtil.getColor(R.color.colorToolbar_red)) }
    val hintColor = remember { Color(ResUtil.getColor(R.color.text_hint)) }

    // This must be declared before albumLauncher, because the album callback launches it.
    val cropLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // A missing crop output is ignored, so the header background is left unchanged;
            // updateAvatar sets only that background.
            UCrop.getOutput(result.data!!)?.let { uri ->
                val croppedFile = UploadImageUtil.getRealPath(context, uri)
                // getRealPath turns the content URI from UCrop into the file path that
                // updateAvatar expects.
                model.updateAvatar(croppedFile!!)
            }
        } else if (result.resultCode == UCrop.RESULT_ERROR) {
            // UCrop.getError can return null; the toast then gets a null message.
            val cropError = UCrop.getError(result.data!!)
            cropError?.printStackTrace()
            ToastComponent.showError(cropError?.message)
        }
    }

    // ACTION_PICK returns the chosen image as result.data.data; a cancelled pick does nothing.
    val albumLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            result.data?.data?.let { uri ->
                val file = UCrop.of(uri, UploadImageUtil.createImageUri(context, "bg_${System.currentTimeMillis()}.png"))
                    .withAspectRatio(20f, 11f)
                    .withMaxResultSize(2000, 1100)
                    .getIntent(context)
                // Despite its name, file is the UCrop Intent, not a file.
                cropLauncher.launch(file)
            }
        }
    }

    // Example: when logged out, tapping ll_collect opens LoginActivity and tapping ll_about opens
    // AboutActivity. When logged in, both go to their own pages.
    val handleActionClick: (Int) -> Unit = { id ->
        if (uiState.userInfo == null && !listOf(R.id.ll_setting, R.id.ll_about, R.id.ll_download, R.id.ll_share, R.id.ll_red).contains(id)) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        } else {
            // Ids not listed below are ignored.
            when (id) {
                R.id.iv_avatar, R.id.rl_header -> {
                    // A sub-account (non-empty authCode) is blocked from the user info page; the toast
                    // asks for the main account.
                    if (EmptyUtil.isNotEmpty(uiState.userInfo?.authCode)) {
                        ToastComponent.showError("请使用主账号查看与修改用户信息!")
                    } else {
                        context.startActivity(Intent(context, UserInfoActivity::class.java))

                    }
                }
                R.id.iv_switch_bg -> {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    albumLauncher.launch(intent)
                }
                R.id.ll_about -> context.startActivity(Intent(context, AboutActivity::class.java))
                // This uses the same sub-account check as the header: a non-empty authCode blocks
                // auth-code management with a toast.
                R.id.ll_auth_code -> {
                    if (EmptyUtil.isNotEmpty(uiState.userInfo?.authCode)) {
                        ToastComponent.showError("请使用主账号管理授权码!")
                    } else {
                        context.startActivity(Intent(context, AuthCodeActivity::class.java))
                    }
                }
                // Setting this flag makes the activation dialog below appear on the next
                // recomposition.
                R.id.ll_code -> codeDialog = true
                R.id.ll_collect -> context.startActivity(Intent(context, CollectionActivity::class.java))
                R.id.ll_download -> DownloaderHelper.openDownloader(context)
                R.id.ll_history -> context.startActivity(Intent(context, HistoryActivity::class.java))
                R.id.ll_message -> context.startActivity(Intent(context, CommentManageActivity::class.java))
                R.id.ll_red -> context.startActivity(Intent(context, CouponActivity::class.java))
                // Two entries, score and task, share one destination.
                R.id.ll_score, R.id.ll_task -> context.startActivity(Intent(context, TaskActivity::class.java))
                R.id.ll_setting -> context.startActivity(Intent(context, SettingActivity::class.java))
                R.id.ll_share -> context.startActivity(Intent(context, ShareActivity::class.java))
                R.id.ll_vip -> UIHelper.openPayPage(context)
                // tv_title is not allowlisted, so this dialog opens only when a user is logged in.
                R.id.tv_title -> uidDialog = true
            }
        }
    }

    // Null nickname and signature become empty strings. The VIP text is red only for VIP users,
    // who are also the only ones shown the auth-code row. The download row follows developerMode.
    MineScreen(
        backgroundUrl = uiState.backgroundPath,
        avatarUrl = uiState.avatarPath,
        userName = uiState.nickname ?: "",
        verse = uiState.signature ?: "",
        vipText = uiState.expireText,
        vipColor = if (uiState.isVip) redColor else hintColor,
        scoreText = uiState.integral,
        scoreColor = redColor,
        showAuthCode = uiState.isVip,
        showDownload = uiState.developerMode,
        headerBackground = toolbarColor,
        onHeaderClick = { handleActionClick(R.id.rl_header) },
        onAvatarClick = { handleActionClick(R.id.iv_avatar) },
        onBgSwitchClick = { handleActionClick(R.id.iv_switch_bg) },
        onActionClick = handleActionClick
    )

    // Runs when uiState.isRedeemLoading changes, so the loading view follows it. It does nothing
    // when the context is not a BaseActivity.
    LaunchedEffect(uiState.isRedeemLoading) {
        // LaunchedEffect also runs on first composition, so entering the screen with the flag
        // false calls hideLoading2 once.
        if (uiState.isRedeemLoading) {
            activity?.showLoading("请稍后...")
        } else {
            activity?.hideLoading2()
        }
    }

    if (uidDialog) {
        AlertDialog(
            onDismissRequest = { uidDialog = false },
            confirmButton = {
                TextButton(onClick = { 
                    uidDialog = false
                    UIHelper.openPayPage(context)
                }) {
                    uidDialogPayText()
                }
            },
            dismissButton = {
                TextButton(onClick = { 
                    uidDialog = false 
                    UIHelper.copyToClipboard(uiState.userInfo?.uid.toString())
                    ToastComponent.showSuccess("UID已复制")
                }) {
                    uidCopyText()
                }
            },
            title = { uidDialogTitle() },
            text = { Text(text = "${uiState.userInfo?.uid}是您账号的UID, 即唯一标识, 激活时需备注此数字") }
        )
    }

    // ll_code is not allowlisted, so this dialog is reachable only with a logged-in user.
    if (codeDialog) {
        // The container colour comes from the current theme on each recomposition, unlike the
        // remembered colors above.
        val dialogBg = MyTheme.colors.viewHoverBg

        AlertDialog(
            onDismissRequest = { codeDialog = false },
            confirmButton = {
                TextButton(onClick = { 
                    if (EmptyUtil.isEmpty(activationCode)) {
                        // An empty code keeps the dialog open and shows only a warning.
                        ToastComponent.showWarn("请输入激活码!")
                    } else {
                        // The dialog is closed before the request starts, so the loading view from
                        // isRedeemLoading is not hidden behind it.
                        codeDialog = false
                        model.redeemCode(activationCode)
                        // Clearing the field after submitting means the next opening starts empty.
                        activationCode = ""
                    }
                }) {
                    codeConfirmText()
                }
            },
            dismissButton = {
                TextButton(onClick = { 
                    codeDialog = false
                    UIHelper.openPayPage(context)
                }) {
                    codePayText()
                }
            },
            title = { codeDialogTitle() },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    val prefix = "关注微信公众号："
                    // The name comes from the cache each time this text composes.
                    val name = AppConfigCache.getWxPublicName()
                    val suffix = " 即有机会获取会员激活码"
                    
                    Text(
                        text = buildAnnotatedString {
                            append(prefix)
                            // Only the name is styled, in red at 18sp; the prefix and suffix keep
                            // the default style.
                            withStyle(style = SpanStyle(color = androidx.compose.ui.graphics.Color.Red, fontSize = 18.sp)) {
                                append(name)
                            }
                            append(suffix)
                        }
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    OutlinedTextField(
                        value = activationCode,
                        onValueChange = { if (it.length <= 20) activationCode = it },
                        label = { activationLabel() },
                        singleLine = true
                    )
                }
            },
            containerColor = dialogBg
        )
    }
}
