/*
 * Runs the points and task screen. It draws TaskScreen from the TaskViewModel state flow and turns
 * its callbacks into sign-in checks, rewarded video ads, point exchanges, code redemption,
 * donations and email changes. The current user is loaded from UserCache in initData and kept in
 * userInfo. After a successful server call, a doOnNext or request block changes that object's
 * score and saves it to the cache, and only then is the new score pushed into the view model.
 * Dialogs are queued as DialogConfig entries through getDialogManager(), and network work is tied
 * to the activity through bindToLifecycle or lifecycleScope.
 */
package info.zalbebex.pro.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.activity.viewModels
import com.alipay.sdk.app.PayTask
import com.privenix.core.base.BaseObserve
import com.privenix.core.eventbus.EventBus
import com.privenix.core.eventbus.Subscriber
import com.privenix.core.eventbus.ThreadMode
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog
import info.zalbebex.pro.Constants
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.service.ScoreRankingService
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.UseScoreCodeResult
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.ui.compose.DialogConfig
import info.zalbebex.pro.ui.compose.DialogInputConfig
import info.zalbebex.pro.ui.compose.TaskScreen
import info.zalbebex.pro.ui.compose.util.request
import info.zalbebex.pro.ui.compose.viewmodel.TaskViewModel
import info.zalbebex.pro.ui.view.CheckInDialog
import info.zalbebex.pro.ui.view.LoadingDialog
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.WxUtils
import info.zalbebex.pro.util.ad.AdHelper
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.UserCache
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitSingle

class TaskActivity : DiBaseActivity() {

    /**
     * Holds the screen state that ContentComposable collects: score, hint, video counts and
     * cooldown. The activity changes it through setProgress, setHint and recordVideoWatched.
     */
    private val viewModel: TaskViewModel by viewModels()

    /**
     * Working copy of the cached user. It is changed in place before each UserCache.saveUser, so
     * its score is the value passed to the view model. Later uses are null-safe, but initData
     * dereferences it with !!, so startup throws if no user is cached.
     */
    private var userInfo: UserInfo? = null

    private var videoAdWatched = false

    private var payDialog: MaterialDialog? = null
    private var codeDialog: MaterialDialog? = null

    private var emailDialog: MaterialDialog? = null
    private var loadingDialog: LoadingDialog? = null

    //签到弹窗
    var checkInDialog: CheckInDialog? = null

    // 广告容器
    private val bannerContainer by lazy {
        // Created on first access, so the same FrameLayout goes to TaskScreen on every
        // recomposition; onDestroy removes its children.
        FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Read once from AppConfigCache and reused by the dialogs and toasts. The copy action in
     * showCodeDialog reads AppConfigCache again instead of using this value.
     */
    private val wxPublicName: String by lazy {
        AppConfigCache.getWxPublicName()
    }

    /**
     * Receives EventBus posts tagged AD_CLICK_COUNT on the main thread. A count of 3 or more shows
     * the finished-task hint; lower counts show the count itself. For example, 2 gives the
     * "clicked 2 times today" hint, while 3 or 7 give the finished text.
     */
    @Subscriber(tag = "AD_CLICK_COUNT", mode = ThreadMode.MAIN)
    fun onAdClickCount(clickCount: Int) {
        val hint = if (clickCount >= 3) {
            "今日该任务已完成 +50"
        } else {
            "今日已点击${clickCount}次"
        }
        viewModel.setHint(hint)
    }

    override fun initData(savedInstanceState: Bundle?) {
        userInfo = UserCache.loadCurrentUser()
        loadingDialog = LoadingDialog(this)
        // Shows the cached score before any network call, so the screen has a value at once.
        viewModel.setProgress(userInfo!!.score, wxPublicName)
        // 处理从上一个Activity传来的参数 - 如果是签到后跳回来的
        if (intent.getBooleanExtra("showAd", false)) {
            ToastComponent.showSuccess("打卡成功, 积分已到账!")
            // Runs in lifecycleScope, so the 800 ms wait and the fallback ad are cancelled if the
            // activity is destroyed first.
            lifecycleScope.launch {
                delay(800)
                loadFallbackAd()
            }
        } else {
            // Passes false, so an already-signed state or a failed request stays silent when the
            // screen opens.
            checkSignIn(false)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun afterCreate() {
    }

    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        // TaskScreen recomposes each time the view model emits new state.
        val state by viewModel.state.collectAsState()
        // The callbacks route back into this activity. Back finishes with a custom exit animation,
        // and the sign button runs the manual check so its result is always reported.
        TaskScreen(
            state = state,
            bannerContainer = bannerContainer,
            onBack = {
                finish()
                overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out)
            },
            onSignClick = { checkSignIn(true) }, // Pass true for manual click
            onMenuItemSelected = { onMenuItemSelected(it) },
            onVideoAdClick = { playVideoAd(it) }
        )
    }

    /**
     * 打卡逻辑
     */
    private fun checkSignIn(isManualClick: Boolean) {
        // getSignStatus is a suspending call inside lifecycleScope, and every exception it throws
        // is caught below rather than crashing.
        lifecycleScope.launch {
            try {
                val signStatus = UseCase.get(ScoreRankingService::class.java).getSignStatus()
                if (signStatus.isSign) {
                    if (isManualClick) ToastComponent.showSuccess("今日已打卡!")
                } else {
                    // 未签到，显示打卡弹窗
                    if (checkInDialog == null) {
                        // The dialog is built only when none exists yet and is then kept, so later
                        // checks show the same instance built with the first signStatus. Its
                        // callback writes the new score into userInfo and the cache, then into the
                        // view model.
                        checkInDialog = CheckInDialog(this@TaskActivity, signStatus) { newScore ->
                            userInfo?.score = newScore
                            UserCache.saveUser(userInfo)
                            viewModel.setProgress(newScore)
                        }
                        // Any dismissal of the dialog starts a one-second wait and then the
                        // fallback ad. The listener is attached once, together with the dialog.
                        checkInDialog?.setOnDismissListener {
                            lifecycleScope.launch {
                                delay(1000)
                                loadFallbackAd()
                            }
                        }
                    }
                    checkInDialog?.show()
                }
            } catch (e: Exception) {
                // Failures are reported only for manual clicks; the automatic check on open
                // ignores them.
                if (isManualClick) ToastComponent.showError("操作失败, 请稍后重试!")
            }
        }
    }

    /**
     * canWatch comes from TaskScreen. When it is false, a dialog is shown whose title depends on
     * the counts: for example, 5 watched of 5 gives the finished message, and 3 of 5 gives the
     * rest message. Its positive button opens CouponActivity.
     */
    private fun playVideoAd(canWatch: Boolean) {
        val currentStatus = viewModel.state.value
        if (!canWatch) {
            val (title, message) = if (currentStatus.videoWatchedCount >= currentStatus.videoMaxCount) {
                "今日任务已完成!" to "恭喜您已完成所有任务, 请明天再来吧"
            } else {
                "请休息一下" to "正在努力刷新视频广告资源, 您可以先刷下短视频或美图~"
            }
            getDialogManager().addDialog(DialogConfig(
                title = title,
                message = message,
                positiveText = "随便看看",
                negativeText = "再等等",
                positiveAction = { startActivity(Intent(this, CouponActivity::class.java)) }
            ))
            return
        }
        
        // Even when canWatch is true, the limit and cooldown are checked again against the latest
        // state before any ad loads. For example, a cooldown of 12 gives a toast asking the user
        // to come back in 12 seconds.
        if (currentStatus.videoWatchedCount >= currentStatus.videoMaxCount) {
            ToastComponent.showInfo("今日观看次数已达上限")
            return
        }
        if (currentStatus.videoCooldownSeconds > 0) {
            ToastComponent.showInfo("请休息一下，${currentStatus.videoCooldownSeconds}秒后再来")
            return
        }

        val adPositionId = Constants.CSJ_TASK_REWARD_ID
        // On success the watch is recorded in the view model first. Then 50 points are awarded to
        // lifetime VIP users, or 30 to others, through addAdScore with type TASK_VIDEO_AD.
        showRewardAd(adPositionId, onResult = { isSuccess: Boolean ->
            if (isSuccess) {
                viewModel.recordVideoWatched()
                videoAdWatched = true
                val score = if (UserCache.isLifetimeVip()) 50 else 30
                addAdScore(score, "TASK_VIDEO_AD")
            } else {
                ToastComponent.showError("未完成!")
            }
        })
    }

    private fun onMenuItemSelected(itemId: Int) {
        // Each exchange entry passes a display name, a point cost and the server type string; for
        // example, rl_vip_3 costs 800 and sends VIP_SEVEN_DAYS. Ids not listed here do nothing.
        when (itemId) {
            R.id.rl_vip_1 -> showExchangeConfirmDialog("1天会员", 150, "VIP_ONE_DAYS")
            R.id.rl_vip_3 -> showExchangeConfirmDialog("7天会员", 800, "VIP_SEVEN_DAYS")
            R.id.rl_vip_4 -> showExchangeConfirmDialog("一个月会员", 2500, "VIP_ONE_MONTHS")
            R.id.rl_collection -> showExchangeConfirmDialog("收藏夹容量 +50", 1000, "COLLECTION_CAPACITY")
            R.id.rl_code -> showCodeDialog()
            R.id.rl_banner_ad -> ToastComponent.showInfo("请点击页面内广告获取")
            R.id.rl_auth -> startActivity(Intent(this, AuthCodeActivity::class.java))
            R.id.rl_5 -> {
                // This is only a local check of the cached score against 6000, with no server call
                // and no points deducted. Enough points just shows instructions for the public
                // account.
                if ((userInfo?.score ?: 0) >= 6000) {
                    ToastComponent.showInfo("微信搜索关注公众号：${wxPublicName}，并发送'动态头像'即可")
                } else {
                    ToastComponent.showWarn("您的积分不足")
                }
            }
            R.id.rl_share -> startActivity(Intent(this, ShareActivity::class.java))
            R.id.rl_bind_wxapp -> openWxApp()
            R.id.rl_update_email -> showEmailUpdateDialog()
            R.id.rl_seekbar -> startActivity(Intent(this, SeekBarThumbActivity::class.java))
            R.id.rl_donate -> showDonateDialog()
            R.id.tv_score_ranking -> startActivity(Intent(this, ScoreRankingActivity::class.java).putExtra("current", 1))
        }
    }
    
    /**
     * The code input allows at most 10 characters. Empty input only shows a toast; anything else
     * goes to exchangeCode. The negative button copies the public account name instead of
     * cancelling.
     */
    private fun showCodeDialog() {
        getDialogManager().addDialog(
            DialogConfig(
                title = "积分码兑换",
                annotatedMessage = buildAnnotatedString{
                    append("关注微信公众号：")
                    withStyle(SpanStyle(color = Color.Red, fontSize = 18.sp)) { append(wxPublicName) }
                    append(" 即可在公众号每日文章底部获取积分码!")
                },
                input = DialogInputConfig(
                    initialValue = "",
                    hint = "请输入积分码",
                    label = "积分码",
                    maxLength = 10,
                    onValueChange = {}
                ),
                positiveText = "确认兑换",
                negativeText = "复制微信公众号",
                onInputConfirm = { code ->
                    if (code.isEmpty()) {
                        ToastComponent.showInfo("请输入积分码!")
                    }else{
                        exchangeCode(code)
                    }
                 },
                negativeAction = {
                    UIHelper.copyToClipboard(AppConfigCache.getWxPublicName())
                    ToastComponent.showSuccess("${AppConfigCache.getWxPublicName()} 已复制")
                }
            )
        )
    }

    /**
     * The amount field allows three digits on a numeric keyboard. Input is parsed with
     * toIntOrNull, so blank or non-numeric text becomes 0 and is rejected: "abc" gives an error,
     * and "5" calls buyScore(5).
     */
    private fun showDonateDialog() {
        getDialogManager().addDialog(
            DialogConfig(
                title = "赞助 次元库",
                message = "请输入捐赠金额, 一元200积分!",
                input = DialogInputConfig(
                    initialValue = "1",
                    hint = "最低1元",
                    label = "金额",
                    maxLength = 3,
                    inputType = KeyboardType.Number,
                    onValueChange = {}
                ),
                positiveText = "确认",
                negativeText = "取消",
                onInputConfirm = { money ->
                    val amount = money.toIntOrNull() ?: 0
                    if (amount < 1) {
                        ToastComponent.showError("金额不能小于1元")
                    } else {
                        buyScore(amount)
                    }
                }
            )
        )
    }

    /**
     * The positive action compares the cached score with the cost before calling exchangeScore.
     * For example, a score of 700 against a cost of 800 shows a warning and sends no request.
     */
    private fun showExchangeConfirmDialog(itemName: String, cost: Int, type: String) {
        getDialogManager().addDialog(
            DialogConfig(
                title = itemName,
                message = "需要消耗 ${cost} 积分",
                positiveText = "确认兑换",
                negativeText = "取消",
                positiveAction = {
                    if ((userInfo?.score ?: 0) < cost) {
                        ToastComponent.showWarn("您的积分不足")
                    } else {
                        exchangeScore(cost, type)
                    }
                }
            )
        )
    }
    
    private fun showEmailUpdateDialog() {
        // Both values are Compose state objects created fresh for each dialog, so the custom text
        // fields recompose as the user types and start empty every time.
        val email = mutableStateOf("")
        val code = mutableStateOf("")
        getDialogManager().addDialog(
            DialogConfig(
                title = "修改邮箱",
                negativeText = "取消",
                positiveText = "确认修改",
                customContent = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = email.value,
                            onValueChange = { email.value = it },
                            label = { Text("邮箱") },
                            placeholder = { Text("请输入新邮箱") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                        OutlinedTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = code.value,
                            onValueChange = { code.value = it },
                            label = { Text("验证码") },
                            placeholder = { Text("请输入验证码") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                    }
                },
                positiveAction = confirm@{
                    // Leaving either field empty keeps the request from being sent.
                    if (email.value.isEmpty() || code.value.isEmpty()) {
                        ToastComponent.showInfo("请填入完整信息")
                        return@confirm
                    }
                    showLoading("修改中...")
                    // After updateEmail completes, the new email is stored locally and 1000 is
                    // subtracted from the cached score before saving. onSuccess then pushes that
                    // score and posts the user under UPDATE_USERINFO, and finallyFun closes the
                    // loading dialog opened just above.
                    lifecycleScope.request({
                        UseCase.get(UserService::class.java).updateEmail(email.value, code.value).awaitSingle()
                        userInfo?.let { suc ->
                            suc.email = email.value
                            suc.score = suc.score - 1000
                            UserCache.saveUser(suc)
                        }
                    }, onSuccess = {
                        userInfo?.let { viewModel.setProgress(it.score) }
                        EventBus.getDefault().post(userInfo, "UPDATE_USERINFO")
                        ToastComponent.showSuccess("修改成功")
                    }, finallyFun = {
                        hideLoading2()
                    })
                }
            )
        )
    }

    //兑换积分码
    private fun exchangeCode(code: String) {
        // doOnNext runs before the observer, adding the server's add value to the cached score and
        // saving it, so onNext reads the updated score. For example, 500 plus an add of 20 shows
        // 520.
        UseCase.get(UserService::class.java).useScoreCode(code)
            .doOnNext(Consumer { loadData ->
                userInfo?.let { suc ->
                    suc.score = suc.score + loadData.add
                    UserCache.saveUser(suc)
                }
            })
            .compose(bindToLifecycle())
            .subscribe(object : info.zalbebex.pro.init.BaseObserve<UseScoreCodeResult>() {
                override fun onNext(response: UseScoreCodeResult) {
                    ToastComponent.showSuccess("兑换成功, 获取到${response.add}积分!")
                    userInfo?.let { viewModel.setProgress(it.score) }
                }
            })
    }

    private fun buyScore(money: Int) {
        // The order info from the server goes to PayTask.payV2 with its loading flag set, and the
        // returned result map is wrapped in Observable.just for the observer.
        UseCase.get(UserService::class.java).createScoreAlipayOrder(money)
            .flatMap { orderInfo ->
                val alipay = PayTask(this)
                val result = alipay.payV2(orderInfo.info, true)
                Observable.just(result)
            }
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<MutableMap<String, String>>() {
                override fun onNext(result: MutableMap<String, String>) {
                    // A resultStatus of "6001" only shows the memo text. Any other status calls
                    // getVip and replaces the cached score with the server's value, rather than
                    // adding points locally.
                    if (result["resultStatus"] == "6001") ToastComponent.showInfo(result["memo"].toString() + "若遇到问题可联系微信客服: kefu_example")
                    else {
                        UseCase.get(UserService::class.java).getVip()
                            .doOnNext(Consumer<UserInfo> { loadData ->
                                userInfo?.let { suc ->
                                    suc.score = loadData.score
                                    UserCache.saveUser(suc)
                                }
                            })
                            .compose(bindToLifecycle())
                            .subscribe(object : BaseObserve<UserInfo>() {
                                override fun onNext(response: UserInfo) {
                                    ToastComponent.showSuccess("积分获取成功!")
                                    viewModel.setProgress(response.score)
                                }
                            })
                    }
                }
            })
    }

    private fun exchangeScore(score: Int, type: String) {
        // doOnNext subtracts the local cost from the cached score, not a value from the response.
        // For example, 3000 minus 2500 for VIP_ONE_MONTHS leaves 500, which onNext then shows.
        UseCase.get(UserService::class.java).exchangeScore(type)     // 兑换
            .doOnNext(Consumer { loadData ->
                userInfo?.let { suc ->
                    suc.score = suc.score - score
                    UserCache.saveUser(suc)
                }
            })
            .compose(bindToLifecycle())
            .subscribe(object : info.zalbebex.pro.init.BaseObserve<BaseResp<*>>() {
                override fun onNext(response: BaseResp<*>) {
                    ToastComponent.showSuccess("兑换成功!")
                    userInfo?.let { viewModel.setProgress(it.score) }
                }
            })
    }

    private fun openWxApp() {
        // Opens the default mini program only when WeChat is installed; otherwise an error toast
        // is shown.
        if (WxUtils.getInstance().isWxInstalled()) {
            WxUtils.getInstance().launchDefaultMiniProgram(null)
        } else {
            ToastComponent.showError("未安装微信APP")
        }
    }

    /**
     * The cached score is raised by the score argument, not by anything in the response. onNext
     * then updates the hint and the score together through setHint.
     */
    private fun addAdScore(score: Int, type: String) {
        UseCase.get(UserService::class.java).addScore(type)
            .doOnNext(Consumer { baseResp ->
                val user = userInfo
                user?.let {
                    it.score += score
                    UserCache.saveUser(it)
                }
            })
            .compose(bindToLifecycle())
            .subscribe(object : info.zalbebex.pro.init.BaseObserve<BaseResp<*>>() {
                override fun onNext(resp: BaseResp<*>) {
                    ToastComponent.showSuccess("已成功获取$score 积分")
                    userInfo?.let {
                        viewModel.setHint("已成功获取$score 积分", it.score)
                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds the toolbar menu whose action_sign item is handled below.
        menuInflater.inflate(R.menu.toobar_task, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar sign action runs the same manual check as the on-screen button.
        if (id == R.id.action_sign) {
            checkSignIn(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Open dialogs are dismissed and the ad helper is destroyed before the banner views are
        // removed and super.onDestroy runs.
        DialogUtil.dismiss(emailDialog, payDialog, codeDialog, baseDialog(), )
        AdHelper.destroy()
        bannerContainer.removeAllViews()
        super.onDestroy()
    }
}
