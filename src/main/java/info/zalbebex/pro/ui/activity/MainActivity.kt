/*
 * Runs the app's main screen: it hosts a Compose MainScreen whose tab and update-banner state live
 * in Compose state held by the activity. On each resume it refreshes the cached user's VIP status
 * and starts a chain of config requests. The chain runs parse rules, then search rules, then the
 * ban list, then the server error check, with each step started from the previous step's
 * onComplete. Several steps are skipped when LastRequestCache shows a recent fetch. Event-bus
 * subscribers react to login, logout, update and banner events and add dialogs to the dialog
 * manager, between registration in initData and unregistration in onDestroy.
 */
package info.zalbebex.pro.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.privenix.core.Core
import com.privenix.core.eventbus.EventBus
import com.privenix.core.eventbus.Subscriber
import com.privenix.core.eventbus.ThreadMode
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog

import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.AuthCodeService
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.http.api.service.SearchService
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.DiscountInfo
import info.zalbebex.pro.mvp.model.entity.ParseRule
import info.zalbebex.pro.mvp.model.entity.SearchRule
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager
import info.zalbebex.pro.ui.compose.DialogConfig
import info.zalbebex.pro.ui.compose.MainScreen
import info.zalbebex.pro.ui.compose.MainUIState
import info.zalbebex.pro.ui.compose.util.request
import info.zalbebex.pro.ui.view.CheckInDialog
import info.zalbebex.pro.ui.view.VipPromotionDialog
import info.zalbebex.pro.util.ApkUtils
import info.zalbebex.pro.util.AppUpdater
import info.zalbebex.pro.util.CheckNetwork
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.FileUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.TvUtils
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.UpdateAnimeCheckUtils
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.WxUtils
import info.zalbebex.pro.util.cache.AnimeUpdateCache
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.BanAnimeCache
import info.zalbebex.pro.util.cache.FirstCache
import info.zalbebex.pro.util.cache.LastRequestCache
import info.zalbebex.pro.util.cache.PlayerCache
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.util.cache.SettingCache
import info.zalbebex.pro.util.cache.ThemeCache
import info.zalbebex.pro.util.cache.UserCache
import info.zalbebex.pro.util.video.VideoParseRuleCache

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitSingle
import kotlinx.coroutines.withContext

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

import java.io.File

/**
 * Lifecycle order matters: initData registers for events and sets up the tab, player core and
 * startup notice, afterCreate adds the first-use prompt, and onResume reruns the VIP refresh and
 * the config chain every time the screen returns.
 */
class MainActivity : DiBaseActivity() {
    /**
     * Current user as last set by onResume, LOGIN, LOGOUT or UPDATE_USERINFO; null counts as
     * logged out, which makes the task menu item open LoginActivity instead.
     */
    private var userInfo: UserInfo? = null
    /**
     * Set when the user closes the update banner, so checkUpdateAnime keeps it hidden; only a back
     * press on the home tab clears it again.
     */
    private var updateTipHidden = false
    /**
     * VIP change found by the latest onResume: 0 no change, 1 newly active, -1 newly expired. It
     * is reset to 0 at each resume, so an old result never reopens a dialog.
     */
    private var vipState = 0

    private var updateDialog: MaterialDialog? = null
    private var checkInDialog: CheckInDialog? = null
    /**
     * Built once, on the first discount that qualifies, and reused afterwards, so the dialog keeps
     * the DiscountInfo it was created with even when later requests return another one.
     */
    private var vipPromotionDialog: VipPromotionDialog? = null

    /** 内容是否已准备完毕 */
    private var contentReady = false

    /** 折扣活动弹窗展示标记（弹窗未关闭期间不重复弹出） */
    private var discountShowing = false

    /** 折扣检查时间戳 */
    private var lastDiscountCheck = 0L

    /** 主界面 UI 状态 */
    private val uiState = mutableStateOf(MainUIState())
    /** 当前选中的底部导航 Tab（Compose mutableIntStateOf 响应式状态） */
    private var selectedTab by mutableIntStateOf(R.id.tab_home)
    /** 待切换的 Tab（内容未准备好时暂存） */
    private var pendingTab = R.id.tab_home

    //检查服务器错误
    private fun checkIsError() {
        // The cache reads and the server wait happen on the IO dispatcher; lifecycleScope cancels
        // the coroutine when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val lastCheckTime = LastRequestCache.getLastRequestTime("check")
                //首次启动直接不检查
                if (lastCheckTime == 0L) {
                    LastRequestCache.setLastRequestTime("check", System.currentTimeMillis())
                    return@launch
                }
                val nowTime = System.currentTimeMillis()
                // Five-minute throttle: with lastCheckTime 1000000 and now 1240000 the gap is
                // 240000 ms, within 300000, so it returns. A negative gap, from a clock set back,
                // fails the inner test, and the request goes ahead instead of waiting.
                if (nowTime - lastCheckTime!! <= 5 * 60 * 1000) {
                    //5分钟内不重复请求
                    if (nowTime - lastCheckTime >= 0) {
                        return@launch
                    }
                }

                //检查
                val errorData = UseCase[UserService::class.java].checkError().awaitSingle()
                // The time is stamped only after a reply arrives, so a failed request caught below
                // leaves the old time, and the next call is not throttled.
                LastRequestCache.setLastRequestTime("check", System.currentTimeMillis())
                if (errorData.isError) {
                    // Not cancelable, so the user leaves only through one of the three buttons;
                    // each copies or opens a value taken from errorData.
                    getDialogManager().showDialog(
                        DialogConfig(
                            message = errorData.content,
                            cancelable = false,
                            positiveText = errorData.btn1,
                            neutralText = errorData.btn2,
                            negativeText = errorData.btn3,
                            positiveAction = {
                                UIHelper.copyToClipboard(errorData.wxPublicName)
                                UIHelper.openWeChat(this@MainActivity)
                                ToastComponent.showSuccess(errorData.prompt1)
                            },
                            neutralAction = {
                                UIHelper.openFileWithMimeType(
                                    errorData.address,
                                    "打开失败, 请关注公众号或者联系客服"
                                )
                            },
                            negativeAction = {
                                UIHelper.copyToClipboard(errorData.wxCode)
                                UIHelper.openWeChat(this@MainActivity)
                                ToastComponent.showSuccess(errorData.prompt2)
                            }
                        )
                    )
                }
            }catch (e: Exception) {
                // Any failure, including a network error surfacing from awaitSingle, is printed
                // and otherwise ignored, and no dialog appears.
                e.printStackTrace()
            }
        }
    }


    /**
     * Called from initData on every creation, but the dialog is added only while FirstCache
     * reports the notice as unseen; both buttons mark it shown, and as the dialog is not
     * cancelable one of them must be pressed.
     */
    private fun checkPublicCode() {
        //只检查一次
        if (FirstCache.isFirstPublicCode()) {
            val wxPublicName = AppConfigCache.getWxPublicName()
            getDialogManager().addDialog(
                DialogConfig(
                    annotatedMessage = buildAnnotatedString {
                        withStyle(SpanStyle(color = Color.Red)) {
                            append("很抱歉，小元公众号不幸翻车😭，现在的新公众号是：")
                        }
                        withStyle(SpanStyle(color = Color.Blue, fontSize = 18.sp)) {
                            append(wxPublicName!!)
                        }
                        withStyle(SpanStyle(color = Color.Red)) {
                            append("\n请小伙伴们受累重新关注一下，新号将会继续给大家推荐动漫内容、APP相关动态、每日积分赠送~")
                        }
                    },
                    cancelable = false,
                    neutralText = "去关注",
                    neutralTextColor = Color.Blue,
                    neutralAction = {
                        FirstCache.markPublicCodeShown()
                        UIHelper.copyToClipboard(wxPublicName)
                        ToastComponent.showSuccess("公众号名称已复制, 请在微信中搜索关注")
                        UIHelper.openWeChat(this@MainActivity)
                    },
                    negativeText = "已关注",
                    negativeAction = {
                        ToastComponent.showSuccess("感谢您的关注~")
                        FirstCache.markPublicCodeShown()
                    }
                )
            )
        }
    }

    /**
     * Called from afterCreate only while the first-use flag is set. The positive button just
     * closes, so the prompt returns at the next creation; only the negative button calls
     * markUsePromptShown.
     */
    private fun checkUsePrompt() {
        val titleText = getString(R.string.prompt)
        getDialogManager().addDialog(
            DialogConfig(
                title = titleText,
                annotatedMessage = buildAnnotatedString {
                    withStyle(SpanStyle(color = Color.Red)) {
                        append("使用校园网WiFi可能会导致APP无法登陆并大部分动漫无法播放, 请勿连接校园网（可尝试步骤1或2解决）!\n")
                    }
                    append(
                        "1.如果页面大部分打不开或者无法播放请尝试切换网络或者挂个VPN代理试试。\n\n" +
                                "2.修改手机网络DNS(114.114.114.114)可解决一部分网络问题（不会修改的请百度一下）。\n\n" +
                                "3.若所有视频都无法加载或者直接闪退，那么可能是您系统webview组件异常，请尝试更新或安装webview\n\n"+
                                "4.请勿相信视频播放中的赌博广告，这种广告是内嵌到视频里面的，app去除不了\n\n"+
                                "5.应用内置多个视频源,一个视频源可能会有多个线路。如果播放视频无法解析或者播放失败，请先尝试切换线路再通过搜索切换视频源！"

                    )
                },
                cancelable = false,
                positiveText = "关闭",
                negativeText = "不再提示",
                negativeAction = {
                    FirstCache.markUsePromptShown()
                }
            )
        )
    }

    /**
     * Third link of the config chain. When throttled, flatMap returns Observable.empty, which
     * completes without onNext, so onComplete still fires and checkIsError runs; an error goes to
     * onError instead and ends the chain.
     */
    private fun getBanAnimes() {
        Observable.just(1)
                .flatMap {
                    //5分钟内不重复请求服务器
                    val startTime: Long? = LastRequestCache.getLastRequestTime("ban")
                    val nowTime = System.currentTimeMillis()
                    // Same five-minute window as checkIsError: last fetch at 0 ms and now at
                    // 299999 ms lies inside it, so no request is made. There is no first-launch
                    // branch here, so a stored 0 just gives a large gap and the request runs.
                    if (nowTime - startTime!! <= 5 * 60 * 1000) {
                        if (nowTime - startTime >= 0) {
                            return@flatMap Observable.empty<List<String>>()
                        }
                    }

                    UseCase[UserService::class.java].banList
                }
                .doOnNext { strings ->
                    LastRequestCache.setLastRequestTime("ban", System.currentTimeMillis())
                    // The time is stamped only when a list arrives, so the window counts from the
                    // last successful fetch.
                    BanAnimeCache.saveBanList(strings)
                }
                .compose(bindToLifecycle())
                .subscribe(object : BaseObserve<List<String>>() {
                    override fun onComplete() {
                        super.onComplete()
                        //检查是否有错
                        checkIsError()
                    }

                    // Left empty because doOnNext already saved the list; the observer exists to
                    // reach onComplete.
                    override fun onNext(banAnimes: List<String>) {}
                })
    }


    /**
     * Throttled in memory rather than through LastRequestCache: lastDiscountCheck starts at 0, so
     * the first resume of each activity instance always requests.
     */
    private fun getDiscountInfo() {
        if (System.currentTimeMillis() - lastDiscountCheck < 5 * 60 * 1000) return
        if (discountShowing) return
        // Stamped before the request, so even a failed request blocks retries for five minutes.
        lastDiscountCheck = System.currentTimeMillis()
        UseCase[ConfigService::class.java].getDiscountInfo()
                .compose(bindToLifecycle())
                .subscribe(object : BaseObserve<DiscountInfo>() {
                    override fun onNext(info: DiscountInfo) {
                        if (!EmptyUtil.isEmpty(info.id)) {
                            // Shown only when the DiscountInfo has an id and the setting flag
                            // keyed by that id is true.
                            if (SettingCache.getSettingFlag(info.id)) {
                                if (vipPromotionDialog == null) {
                                    vipPromotionDialog = VipPromotionDialog(
                                        this@MainActivity,
                                        info,
                                        object : VipPromotionDialog.OnDialogButtonClickListener {
                                            override fun onButtonClick() {
                                            }
                                        }
                                    )
                                }
                                // discountShowing now stays true until setDiscountShowing(false)
                                // is called, and the guard above skips every discount request
                                // until then; nothing in this class clears it.
                                setDiscountShowing(true)
                                vipPromotionDialog?.show()
                            }
                        }
                    }
                })
    }

    /**
     * The only writer of discountShowing besides getDiscountInfo; passing false lets a later
     * resume fetch discounts again, still subject to the five-minute window.
     */
    fun setDiscountShowing(showing: Boolean) {
        discountShowing = showing
    }

    /**
     * Second link of the config chain, entered from getParseRule's onComplete, and its own
     * onComplete calls getBanAnimes. The window is 10 s: a gap of 8000 ms returns empty, a gap of
     * 12000 ms refetches.
     */
    private fun getSearchRule() {
        Observable.just(1)
                .flatMap {
                    val startTime: Long? = LastRequestCache.getLastRequestTime("search")
                    val nowTime = System.currentTimeMillis()
                    if (nowTime - startTime!! <= 10 * 1000) {
                        if (nowTime - startTime >= 0) {
                            return@flatMap Observable.empty<List<SearchRule>>()
                        }
                    }
                    UseCase[SearchService::class.java].searchRules
                }
                .subscribeOn(Schedulers.io())
                .doOnNext { rules ->
                    if (EmptyUtil.isEmpty(rules)) {
                        // An empty list returns before the time is stamped, so the next call
                        // fetches again instead of waiting 10 s, and the cached rules are never
                        // replaced by an empty list.
                        return@doOnNext
                    }
                    LastRequestCache.setLastRequestTime("search", System.currentTimeMillis())
                    // The two JSON strings are compared, so the cache is rewritten only when
                    // the serialized rules differ.
                    if (Utils.getGson().toJson(rules) != Utils.getGson().toJson(SearchRuleCache.getSearchRules())) {
                        SearchRuleCache.setSearchRules(rules)
                    }

                }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserve<List<SearchRule>>() {
                    override fun onComplete() {
                        super.onComplete()
                        getBanAnimes()
                    }

                    override fun onNext(rules: List<SearchRule>) {}
                })
    }

    /**
     * First link of the config chain, called at the end of onResume. Each ParseRule received
     * replaces the cached one; only onComplete continues to getSearchRule, so an error here ends
     * the chain for this resume.
     */
    private fun getParseRule() {
        UseCase[ConfigService::class.java].getParseRule()
                .compose(bindToLifecycle())
                .subscribe(object : BaseObserve<ParseRule>() {
                    override fun onNext(rule: ParseRule) {
                        VideoParseRuleCache.saveParseRule(rule)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        getSearchRule()
                    }
                })
    }

    /**
     * Until the LaunchedEffect in ContentComposable sets contentReady, the requested id goes into
     * pendingTab and selectedTab stays unchanged.
     */
    private fun switchTab(tabId: Int) {
        if (!contentReady) {
            // 内容未准备好，暂存待切目标
            pendingTab = tabId
            return
        }
        selectedTab = tabId
    }

    @Composable
    override fun ContentComposable() {
        // isTvMode is put into a fresh copy at each recomposition and is never written back into
        // uiState.
        MainScreen(
            state = uiState.value.copy(isTvMode = TvUtils.isTvMode()),
            selectedTab = selectedTab,
            showSeeTab = SettingCache.getShowSeesee5(),
            onTabSelected = switchTab@{ newTabId -> selectedTab = newTabId },
            onUpdateClick = {
                startActivity(Intent(this@MainActivity, AnimeUpdateActivity::class.java))
            },
            onUpdateClose = { updateTipHidden = true; uiState.value = uiState.value.copy(isUpdateVisible = false) }
        )
        // LaunchedEffect(Unit) runs once, when ContentComposable first enters composition; after
        // that switchTab writes selectedTab directly. Tab clicks from MainScreen set selectedTab
        // themselves and never pass through switchTab.
        LaunchedEffect(Unit) {
            contentReady = true
            uiState.value = uiState.value.copy(isUiFullyReady = true)
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SHOW_HAVE_UPDATE_VIEW")
    fun checkUpdateAnime(cmd: String) {
        // The command "close" always hides the banner; any other value shows it only if the user
        // has not closed it and the cached update config reports an update.
        if ("close" != cmd && !updateTipHidden && AnimeUpdateCache.getConfig().hasUpdate()) {
            // 有更新 → Compose 状态更新
            uiState.value = uiState.value.copy(isUpdateVisible = true, updateText = "有动漫更新, 点击查看!")
        } else {
            uiState.value = uiState.value.copy(isUpdateVisible = false)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy; the @Subscriber methods below receive events only
        // between these two calls.
        EventBus.getDefault().registerSticky(this)

        // 恢复用户上次选中的 Tab（Activity 重建时）
        savedInstanceState?.let {
            // Restores the value that onSaveInstanceState stored under the same key; Bundle.getInt
            // gives 0 if the key is missing.
            selectedTab = it.getInt("selectedIndex")
        } ?: run {
            // 指定了 toSetting 时直接切到设置 tab
            if (intent.getBooleanExtra("toSetting", false)) {
                selectedTab = R.id.tab_mine
            }
        }

        //设置视频播放核心
        PlayerFactory.setPlayManager( if (SettingCache.getVideoCore() == 0) SystemPlayerManager::class.java else Exo2PlayerManager::class.java)
        // Checked once per creation, so installing or removing that package later shows up only
        // after the activity is recreated.
        Api.superDownloadInstalled = ApkUtils.isAppInstalled("info.sampledev.superdownload")
        //初始化微信
        WxUtils.getInstance().init(this)


        if (SettingCache.getCanTv()) {
            // Posted as a sticky event, so subscribers that register on the APP_ERROR tag after
            // this call can still receive it.
            EventBus.getDefault().postSticky("", "APP_ERROR")
        }

        // subscribe() has no observer: results are discarded, and an error goes to RxJava's global
        // error handler.
        UpdateAnimeCheckUtils.checkUpdates()
                .compose(bindToLifecycle())
                .subscribe()
        checkPublicCode()
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun afterCreate() {
        // Runs after initData's checkPublicCode, so when both apply, the public-account notice is
        // added to the manager first.
        if (FirstCache.isFirstUsePrompt()) {
            checkUsePrompt()
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "LOGIN")
    fun login(info: UserInfo) {
        this.userInfo = info
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "LOGOUT")
    fun logout(logout: String) {
        this.userInfo = null
    }


    override fun onBackPressed() {
        // Back on the home tab exits the app; on any other tab it returns to the home tab instead.
        if (selectedTab == R.id.tab_home) {
            // 重置更新提示隐藏标记
            updateTipHidden = false

            // Cache cleanup runs on IO, then exit switches back to Main; a deletion failure is
            // printed, and the app still exits.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    if (SettingCache.getAutoClearCache()) {
                        //自动清空缓存
                        FileUtils.deleteDir(File(Utils.getContext().externalCacheDir, "exo"))
                        FileUtils.deleteDir(File(Utils.getContext().externalCacheDir, "com_qq_e_download"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    Core.exitApp()
                }
            }
        } else {
            selectedTab = R.id.tab_home
            switchTab(selectedTab)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Unregistering first keeps subscribers from touching the dialogs that are dismissed on
        // the next line.
        EventBus.getDefault().unregister(this)
        DialogUtil.dismiss(updateDialog, checkInDialog, vipPromotionDialog)
        WxUtils.getInstance().release(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_search -> {
                startActivity(Intent(this, SearchActivity::class.java))
                overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
            }
            R.id.action_task -> {
                // userInfo reflects the last onResume or login event, not a fresh read of
                // UserCache.
                if (userInfo == null) {
                    ToastComponent.showWarn("请先登录")
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    startActivity(Intent(this, TaskActivity::class.java))
                    overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the request, so the dialog chosen in onSuccess reflects only this
        // resume's comparison.
        vipState = 0
        CheckNetwork.checkNetwork(lifecycleProvider, null)
        getDiscountInfo()
        
        // 初始化本地规则索引缓存（IO 线程执行，避免阻塞主线程）
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                LocalRuleCacheManager.getInstance().ensureIndexLoaded()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // The action loads the cached user and asks the server for fresh VIP data: the plain
        // endpoint when authCode is empty, otherwise the auth-code endpoint. With no cached user
        // the action yields null, and onSuccess returns early.
        lifecycleScope.request<UserInfo>(
            action = {
                userInfo = UserCache.loadCurrentUser()
                userInfo?.let { user ->
                    val newUser: UserInfo = if (!EmptyUtil.isNotEmpty(user.authCode)) {
                        UseCase[UserService::class.java].getVip().awaitSingle()
                    } else {
                        UseCase[AuthCodeService::class.java].getVip(user.authCode).awaitSingle()
                    }
                    //返回错误信息
                    if (newUser.vip == -1) {
                        // vip == -1 means the server rejected the user. The cached user is
                        // cleared here, and success shows the login-timeout dialog.
                        userInfo = null
                        UserCache.clearUser()
                    } else {
                        // Fields are merged only when the server answers for the same uid;
                        // otherwise nothing is saved, yet newUser is still returned to onSuccess.
                        if (newUser.uid == user.uid) {
                            // Compares the cached active state with the new expiry. Inactive but
                            // now unexpired gives 1; active but now expired gives -1 and also
                            // resets the auto-cache type and the theme index to 0. Any other pair
                            // leaves vipState at 0.
                            if (!UserCache.isVipActive() && UserCache.isExpireAfterNow(newUser.expire)) {
                                //会员激活了
                                vipState = 1
                            } else if (UserCache.isVipActive() && !UserCache.isExpireAfterNow(newUser.expire)) {
                                //会员过期了
                                vipState = -1
                                //切换自动缓存和主题
                                PlayerCache.setAutoCacheType("5分钟#5")
                                ThemeCache.setThemeIndex(0)
                            }

                            val updateUser = userInfo!!
                            // vip is stored only as 1 or 0: a server value of 1 stays 1, and any
                            // other value that reaches here, such as 2, becomes 0.
                            updateUser.vip = if (newUser.vip == 1) 1 else 0
                            updateUser.expire = newUser.expire
                            updateUser.score = newUser.score
                            updateUser.collectionMax = newUser.collectionMax
                            updateUser.avatar = newUser.avatar
                            updateUser.shareCode = newUser.shareCode
                            updateUser.createTime = newUser.createTime
                            UserCache.saveUser(userInfo)
                        }
                    }
                    // onSuccess takes vip from this returned object but reads vipState from the
                    // field set above.
                    newUser
                }
            },
            false,
            onSuccess = { userInfo ->
                //返回错误信息
                if (userInfo == null) return@request
                when {
                    // Checked in this order, so a rejected login shows only the timeout dialog;
                    // vipState is set only on the path where vip is not -1.
                    userInfo.vip == -1 -> {
                        getDialogManager()
                                .addDialog(
                                        DialogConfig(
                                                title = "提示",
                                                message = "登录超时, 请重新登录!",
                                                cancelable = false,
                                                positiveText = "确定",
                                                positiveAction = {
                                                    startActivity(Intent(this, LoginActivity::class.java))
                                                }
                                        )
                                )
                    }
                    vipState == -1 -> {
                        getDialogManager()
                                .addDialog(
                                        DialogConfig(
                                                title = "提示",
                                                message = "您的会员已到期，部分高级功能将无法使用, 如若感觉软件还不错，可续费支持哦!",
                                                positiveText = "确定",
                                                positiveAction = {
                                                    UIHelper.openPayPage(this)
                                                },
                                                neutralText = "取消"
                                        )
                                )
                    }
                    vipState == 1 -> {
                        getDialogManager()
                                .addDialog(
                                        DialogConfig(
                                                title = "提示",
                                                message = "会员已激活，感谢您对次元库的大力支持",
                                                positiveText = "确定"
                                        )
                                )
                    }
                }
            }
        )
        // Starts the config chain: parse rules, then search rules, then the ban list, then the
        // error check.
        getParseRule()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // Pairs with the restore in initData under the key selectedIndex.
        outState.putInt("selectedIndex", selectedTab)
        super.onSaveInstanceState(outState)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "PRINT_LOG")
    fun printLog(msg: String) {
        // Any string posted on PRINT_LOG is shown as an info toast.
        ToastComponent.showInfo(msg)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "SWITCH_DATA_SOURCE")
    fun switchDataSource(dataSource: String) {
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE")
    fun update(info: AppConfig.UpdateInfo) {
        // A forced update makes the dialog non-cancelable and turns the negative button into an
        // app exit; otherwise the negative button only closes it.
        getDialogManager().addDialog(
            DialogConfig(
                title = "有更新 v${info.versionName}",
                message = info.updateDescription,
                cancelable = !info.isForce,
                positiveText = "更新",
                positiveAction = { UIHelper.openUrl(this, info.downloadUrl) },
                neutralText = "备用更新",
                neutralAction = {
                    MaterialDialog.Builder(this@MainActivity)
                        .title("是否在应用内更新？")
                        .content("若应用内无法成功下载安装，请点击浏览器打开后下载安装！")
                        .positiveText("确定")
                        .onPositive { _, _ ->
                            AppUpdater.downloadApk(info.webAddress)
                            ToastComponent.showInfo("新版本下载中, 请稍后...")
                        }
                        .neutralText("浏览器打开")
                        .onNeutral { _, _ ->
                            UIHelper.copyToClipboard(info.webAddress)
                            UIHelper.openFileWithMimeType(info.webAddress, "地址已复制, 请到浏览器中打开")
                        }
                        .show()
                },
                negativeText = if (info.isForce) "退出应用" else "下次再说",
                negativeAction = {
                    if (info.isForce) {
                        Core.exitApp()
                    }
                }
            )
        )
        // Removing the sticky UPDATE event once the dialog is queued keeps it from being delivered
        // again to a later sticky registration.
        EventBus.getDefault().removeStickyEvent(AppConfig.UpdateInfo::class.java, "UPDATE")
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_USERINFO")
    fun updateUserInfo(info: UserInfo) {
        // Replaces only the in-memory user; the next onResume reloads it from UserCache and
        // overwrites it.
        this.userInfo = info
    }
}
