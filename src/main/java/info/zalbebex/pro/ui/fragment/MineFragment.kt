/*
 * Shows the user's profile page as a Compose MineScreen inside a ComposeView, with every displayed
 * value held in a mutableState field of this fragment. onResume reloads the cached user and
 * rewrites those fields, so the screen recomposes with either the guest defaults or the user's
 * data. Each click from the screen goes into handleItemClick as an R.id value, which sends guests
 * to login for most items and otherwise opens an activity or a dialog. Activation codes go through
 * activateVip to UserService. A background change runs image pick, then UCrop, then
 * onActivityResult, which stores the path and updates backgroundState.
 */
package info.zalbebex.pro.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.yalantis.ucrop.UCrop
import com.privenix.core.base.BaseLazyFragment
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.UserInfo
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
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.compose.MineScreen
import info.zalbebex.pro.ui.theme.ZalbebexTheme
import info.zalbebex.pro.ui.view.LoadingDialog
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.DownloaderHelper
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ResUtil
import info.zalbebex.pro.util.Spanny
import info.zalbebex.pro.util.TimeUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.UploadImageUtil
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.ThemeCache
import info.zalbebex.pro.util.cache.UserCache

class MineFragment : BaseLazyFragment() {

    /**
     * Dialogs are built on first use and then reused; onDestroy dismisses the four MaterialDialog
     * fields and the bottom sheet.
     */
    private var tipDialog: MaterialDialog? = null
    private var activationCodeDialog: MaterialDialog? = null
    private var uidDialog: MaterialDialog? = null
    private var confirmDialog: MaterialDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var bottomSheet: QMUIBottomSheet? = null

    /**
     * Assigned only in onResume from UserCache; null means no one is logged in, which
     * handleItemClick and activateVip both check.
     */
    var currentUser: UserInfo? = null
        private set
    private var mineItem: AppConfig.MineItem? = null

    /**
     * Each state is one input to MineScreen; writing .value from onResume or onActivityResult
     * recomposes the ComposeView. The initial values match what the guest branch of onResume
     * writes.
     */
    private val backgroundState = mutableStateOf<String?>(null)
    private val avatarState = mutableStateOf<String?>(null)
    private val nicknameState = mutableStateOf("点击登录")
    private val signState = mutableStateOf("登录后可享受更多功能特权")
    private val statusState = mutableStateOf("未激活")
    private val statusColorState = mutableStateOf(Color(ResUtil.getColor(R.color.text_hint)))
    private val scoreState = mutableStateOf("0")
    private val scoreColorState = mutableStateOf(Color(ResUtil.getColor(R.color.text_hint)))
    private val vipState = mutableStateOf(false)
    private val flagState = mutableStateOf(false)
    /**
     * Read from ThemeCache once, when the fragment is constructed; no other line in this class
     * writes it.
     */
    private val themeColorState = mutableStateOf(Color(ResUtil.getColor(ThemeCache.getToolbarColor())))

    /**
     * Opens AgentWebActivity2 with mineItem's url and title, and does nothing while mineItem is
     * null.
     */
    private var openAgentWebAction = Runnable {
        if (mineItem == null) {
            return@Runnable
        }
        val intent = Intent(context, AgentWebActivity2::class.java)
        intent.putExtra("url", mineItem?.url)
        intent.putExtra("title", mineItem?.title)
        startActivity(intent)
    }

    /**
     * Guests may open only setting, about, download, share and red; for example, a guest tapping
     * ll_history is sent to LoginActivity, while tapping ll_setting opens SettingActivity.
     */
    private fun handleItemClick(itemId: Int) {
        // Only these items are reachable without logging in
        if (currentUser == null
            && itemId != R.id.ll_setting && itemId != R.id.ll_about && itemId != R.id.ll_download && itemId != R.id.ll_share && itemId != R.id.ll_red
        ) {
            startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        when (itemId) {
            // Starts the pick step; the result comes back to onActivityResult under
            // UploadImageUtil.REQUEST_PICK_IMAGE.
            R.id.iv_switch_bg -> UploadImageUtil.pickImage(this)
            R.id.ll_download -> DownloaderHelper.openDownloader(context)
            R.id.ll_about -> startActivity(Intent(activity, AboutActivity::class.java))

            R.id.tv_title -> {
                // The content string embeds the uid when the dialog is first built, while the copy
                // button reads currentUser each time it is clicked.
                if (uidDialog == null) {
                    uidDialog = MaterialDialog.Builder(requireContext())
                        .title("提示")
                        .content("${currentUser?.uid}是您账号的UID, 即唯一标识, 激活时需备注此数字")
                        .positiveText("激活")
                        .onPositive { _, _ ->
                            UIHelper.openPayPage(activity)
                        }
                        .negativeText("复制UID")
                        .onNegative { _, _ ->
                            UIHelper.copyToClipboard(currentUser?.uid.toString())
                            ToastComponent.showSuccess("UID已复制")
                        }
                        .build()
                }
                uidDialog?.show()
            }
            R.id.ll_message -> startActivity(Intent(activity, CommentManageActivity::class.java))
            R.id.ll_score, R.id.ll_task -> startActivity(Intent(activity, TaskActivity::class.java))
            R.id.ll_setting -> startActivity(Intent(activity, SettingActivity::class.java))
            R.id.ll_share -> startActivity(Intent(activity, ShareActivity::class.java))
            R.id.ll_history -> startActivity(Intent(activity, HistoryActivity::class.java))
            R.id.ll_collect -> startActivity(Intent(activity, CollectionActivity::class.java))
            R.id.ll_red -> startActivity(Intent(activity, CouponActivity::class.java))
            R.id.ll_vip -> UIHelper.openPayPage(context)
            R.id.ll_auth_code -> {
                // A non-empty authCode on the cached user blocks both auth-code management here
                // and profile viewing under rl_header and iv_avatar.
                if (EmptyUtil.isNotEmpty(currentUser?.authCode)) {
                    ToastComponent.showError("请使用主账号管理授权码!")
                    return
                }
                startActivity(Intent(activity, AuthCodeActivity::class.java))
            }
            R.id.ll_code -> {
                // autoDismiss(false) keeps the dialog open when the positive button sees an empty
                // code, so the user can retry. cancelable(false) means only the buttons close it,
                // and the copy button leaves it open.
                if (activationCodeDialog == null) {
                    activationCodeDialog = MaterialDialog.Builder(requireContext())
                        .title("使用激活码激活会员")
                        .content(
                            Spanny("关注微信公众号：")
                                .appendWithSpans(
                                    AppConfigCache.getWxPublicName(), RelativeSizeSpan(1.3f),
                                    ForegroundColorSpan(ResUtil.getColor(com.qmuiteam.qmui.R.color.qmui_config_color_red))
                                )
                                .append(" 即有机会获取会员激活码")
                        )
                        .input("请粘贴上激活码", null, true) { dialog, input ->
                            onCodeInputChanged(dialog, input)
                        }
                        .inputRange(0, 20)
                        .autoDismiss(false)
                        .cancelable(false)
                        .positiveText("使用")
                        .onPositive { dialog, _ ->
                            onActivationCodeConfirm(dialog)
                        }
                        .negativeText("捐赠激活")
                        .onNegative { dialog, _ ->
                            UIHelper.openPayPage(context)
                            // Dismissed by hand because autoDismiss is off.
                            dialog.dismiss()
                        }
                        .neutralText("复制微信公众号")
                        .onNeutral { _, _ ->
                            UIHelper.copyToClipboard(AppConfigCache.getWxPublicName())
                            ToastComponent.showSuccess(
                                AppConfigCache.getWxPublicName() + " 已复制, 请到微信中搜索关注"
                            )
                        }
                        .build()
                }
                activationCodeDialog?.show()
            }
            R.id.rl_header, R.id.iv_avatar -> {
                if (EmptyUtil.isNotEmpty(currentUser?.authCode)) {
                    ToastComponent.showError("请使用主账号查看与修改用户信息!")
                    return
                }
                startActivity(Intent(activity, UserInfoActivity::class.java))
            }
        }
    }

    private fun onCodeInputChanged(dialog: MaterialDialog, input: CharSequence?) {}

    private fun onActivationCodeConfirm(dialog: MaterialDialog) {
        // The typed code is read at confirm time; onCodeInputChanged is not used to track it.
        val code = dialog.inputEditText?.text.toString()
        if (EmptyUtil.isEmpty(code)) {
            ToastComponent.showWarn("请输入激活码!")
            return
        }
        // The dialog closes as soon as the request starts; the result is reported by toast from
        // activateVip.
        activateVip(code)
        dialog.dismiss()
    }

    private fun activateVip(code: String) {
        // Without a uid the method returns before showing the loading dialog, so nothing is shown
        // at all.
        val uid = currentUser?.uid ?: return
        showLoading()
        // doOnNext runs before the subscriber's onNext, so currentUser and UserCache already hold
        // the new expire when the success toast reads it. Only expire is copied from the response;
        // the other cached fields stay as they were.
        UseCase.get(UserService::class.java).useInviteCode(code, uid)
            .doOnNext { userInfo ->
                currentUser?.expire = userInfo.expire
                UserCache.saveUser(currentUser)
            }
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<UserInfo>() {
                override fun onNext(userInfo: UserInfo) {
                    hideLoading()
                    ToastComponent.showSuccess("会员已激活, 将于" + currentUser?.expire + "到期")
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    // The loading dialog is hidden on both success and error, so it never stays up
                    // after the request ends.
                    hideLoading()
                }

                override fun failRemind() {
                    super.failRemind()
                    ToastComponent.showError("激活失败, 请稍后重试")
                }
            })
    }

    /**
     * One LoadingDialog is created lazily and reused; hideLoading hides it but keeps the instance
     * for the next call.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initViews(view: View) {}

    override fun getContentView(): View {
        // The content is a ComposeView, and the setContent lambda reads each state's .value, so
        // Compose recomposes when onResume or onActivityResult writes them.
        val composeView = ComposeView(requireContext())
        // With this false, the ComposeView leaves root window insets unconsumed for other views.
        composeView.consumeWindowInsets = false
        composeView.setContent {
            ZalbebexTheme {
                // onActionClick passes R.id values, so the Compose actions reuse the same when
                // branches as the header, avatar and background callbacks.
                MineScreen(
                    backgroundUrl = backgroundState.value,
                    avatarUrl = avatarState.value,
                    userName = nicknameState.value,
                    verse = signState.value,
                    vipText = statusState.value,
                    vipColor = statusColorState.value,
                    scoreText = scoreState.value,
                    scoreColor = scoreColorState.value,
                    showAuthCode = vipState.value,
                    showDownload = flagState.value,
                    headerBackground = themeColorState.value,
                    onHeaderClick = { handleItemClick(R.id.rl_header) },
                    onAvatarClick = { handleItemClick(R.id.iv_avatar) },
                    onBgSwitchClick = { handleItemClick(R.id.iv_switch_bg) },
                    onActionClick = { handleItemClick(it) }
                )
            }
        }
        return composeView
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun onVisibleChanged() {}

    override fun lazyLoad() {}

    override fun onResume() {
        super.onResume()
        // Runs every time the fragment resumes, for example after returning from LoginActivity or
        // UserInfoActivity, so the screen reflects the latest cached user.
        val user = UserCache.loadCurrentUser()
        currentUser = user
        // Set before the null check, so the download flag and the background path apply to guests
        // too.
        flagState.value = Api.redPacketEnabled
        backgroundState.value = UserCache.getBackgroundPath()

        // Guest branch: resets each user-dependent state to the same defaults as the field
        // initializers and returns.
        if (user == null) {
            avatarState.value = null
            nicknameState.value = "点击登录"
            signState.value = "登录后可享受更多功能特权"
            statusState.value = "未激活"
            statusColorState.value = Color(ResUtil.getColor(R.color.text_hint))
            scoreState.value = "0"
            scoreColorState.value = Color(ResUtil.getColor(R.color.text_hint))
            vipState.value = false
            return
        }

        // takeIf turns an empty avatar into null, matching the guest value.
        avatarState.value = user.avatar.takeIf { EmptyUtil.isNotEmpty(it) }
        nicknameState.value = user.nickname

        vipState.value = UserCache.isVipActive()
        // A parse failure yields 0L, which is below the cutoff, so the when falls through to
        // isExpireAfterNow.
        val expireTime = try {
            TimeUtils.dateToMillis(user.expire)
        } catch (e: Exception) {
            0L
        }
        val highlightColor = Color(ResUtil.getColor(R.color.colorToolbar_red))

        // Branches are checked in order: no expire shows not-activated in the hint colour; expire
        // at or beyond the fixed cutoff date shows permanent; a future expire shows its first ten
        // characters plus an expiry suffix; anything else shows expired. All but the first use the
        // highlight colour.
        when {
            user.expire == null -> {
                statusState.value = "未激活"
                statusColorState.value = Color(ResUtil.getColor(R.color.text_hint))
            }
            expireTime >= TimeUtils.dateToMillis("2100-01-01") -> {
                statusState.value = "永久激活"
                statusColorState.value = highlightColor
            }
            UserCache.isExpireAfterNow(user.expire) -> {
                val expire = user.expire
                statusState.value = expire!!.substring(0, 10) + " 到期"
                statusColorState.value = highlightColor
            }
            else -> {
                statusState.value = "已过期"
                statusColorState.value = highlightColor
            }
        }

        scoreState.value = user.score.toString()
        scoreColorState.value = highlightColor
        // An empty sign is shown as an empty string rather than the guest prompt.
        signState.value = if (EmptyUtil.isEmpty(user.sign)) "" else user.sign
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request UploadImageUtil.REQUEST_PICK_IMAGE is the gallery pick. Its result is sent
        // straight into UCrop. UCrop.REQUEST_CROP and UCrop.RESULT_ERROR are UCrop's crop request
        // code and error result code, so the three branches together cover pick, crop success and
        // crop failure.
        if (resultCode == Activity.RESULT_OK && requestCode == UploadImageUtil.REQUEST_PICK_IMAGE) {
            val sourceUri = data?.data
            if (sourceUri != null) {
                // The crop ratio of 20:11 matches the 2000 by 1100 maximum. Output goes to the uri
                // UploadImageUtil.createImageUri builds for bg.png, and starting with this
                // fragment routes the crop result back to this method.
                UCrop.of(sourceUri, UploadImageUtil.createImageUri(context, "bg.png"))
                    .withAspectRatio(20f, 11f)
                    .withMaxResultSize(2000, 1100)
                    .start(requireContext(), this)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Crop finished
            if (data == null) {
                return
            }
            // A missing output uri ends the step silently.
            val resultUri = UCrop.getOutput(data) ?: return
            val path = UploadImageUtil.getRealPath(context, resultUri)
            // Saving the path in UserCache lets onResume restore it, and writing backgroundState
            // shows it right away.
            UserCache.setBackgroundPath(path)
            backgroundState.value = path
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            // Crop failed
            val cropError = UCrop.getError(data)
            // The error is logged and its message shown in a toast.
            cropError?.printStackTrace()
            ToastComponent.showError(cropError?.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bottom sheet is dismissed only while it is showing.
        if (bottomSheet != null && bottomSheet!!.isShowing) {
            bottomSheet?.dismiss()
        }
        DialogUtil.dismiss(tipDialog, activationCodeDialog, uidDialog, confirmDialog)
    }
}
