/*
 * Runs a settings screen that loads saved preferences from several cache objects into one Compose
 * state value, shows it through SettingsScreen, and writes user changes back. Switch toggles go
 * through handleSwitchChange, which saves each change to its cache and then copies the new value
 * into state. Row taps go through handleItemClick, which opens MaterialDialogs that are built on
 * first use, kept in fields and reused on later taps. Cache sizes are measured in an Rx chain at
 * start and set again after clearing. Theme and dark-mode changes restart MainActivity and this
 * activity so the new style takes effect.
 */
package info.zalbebex.pro.ui.activity

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import com.privenix.core.eventbus.EventBus
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog
import com.privenix.materialdialogs.util.DialogUtils

import info.zalbebex.pro.Constants
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.Theme
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.adapter.HomeItemSortAdapter
import info.zalbebex.pro.ui.adapter.LogoSwitchAdapter
import info.zalbebex.pro.ui.adapter.SearchItemSortAdapter
import info.zalbebex.pro.ui.adapter.ThemeSwitchAdapter
import info.zalbebex.pro.ui.compose.SettingsScreen
import info.zalbebex.pro.ui.compose.SettingsState
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.FileUtils
import info.zalbebex.pro.util.GlideCatchUtil
import info.zalbebex.pro.util.ResUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.AnimeUpdateCache
import info.zalbebex.pro.util.cache.BaseConfigCache
import info.zalbebex.pro.util.cache.DefaultSeekCache
import info.zalbebex.pro.util.cache.HbCache
import info.zalbebex.pro.util.cache.LogoCache
import info.zalbebex.pro.util.cache.PayConfigCache
import info.zalbebex.pro.util.cache.PlayerCache
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.util.cache.SettingCache
import info.zalbebex.pro.util.cache.SourceCache
import info.zalbebex.pro.util.cache.ThemeCache
import info.zalbebex.pro.util.cache.UserCache
import info.zalbebex.pro.util.cache.WifiWarnCache

import io.reactivex.rxjava3.core.Observable

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * Gets its lifecycle hooks (initViews, initData, afterCreate, ContentComposable) from
 * DiBaseActivity; only initData and ContentComposable do any work here.
 */
class SettingActivity : DiBaseActivity() {
    /**
     * Each dialog field stays null until its show method first builds it, and the instance is then
     * reused; onDestroy passes every dialog field to DialogUtil.dismiss. wifiDialog is the field
     * that holds the theme list dialog built in showThemeDialog.
     */
    private var wifiDialog: MaterialDialog? = null
    private var logoDialog: MaterialDialog? = null
    private var defaultPlayDialog: MaterialDialog? = null
    private var updateDialog: MaterialDialog? = null
    private var seekDialog: MaterialDialog? = null
    private var speedDialog: MaterialDialog? = null
    private var playerCoreDialog: MaterialDialog? = null
    private var updateTipDialog: MaterialDialog? = null
    private var darkModeDialog: MaterialDialog? = null
    private var homeSortDialog: MaterialDialog? = null
    private var searchSortDialog: MaterialDialog? = null
    private var clearCacheDialog: MaterialDialog? = null
    /**
     * The sort adapters are kept so that a reused sort dialog can be refilled with setNewData, and
     * so that its positive button can read the reordered adapter.data.
     */
    private var homeSortAdapter: HomeItemSortAdapter? = null
    private var searchSortAdapter: SearchItemSortAdapter? = null
    /**
     * Created in initThemes during initData; showThemeDialog uses it with !!, so it depends on
     * initData having run first.
     */
    private var themeAdapter: ThemeSwitchAdapter? = null
    private var logoAdapter: LogoSwitchAdapter? = null
    private var generalDialog: MaterialDialog? = null

    /**
     * Holds one immutable SettingsState snapshot; every change replaces it through copy, and
     * ContentComposable reads state.value, so each replacement causes a recomposition.
     */
    private val state = mutableStateOf(SettingsState())

    /**
     * Filled by initThemes; a theme's list index is the value passed to ThemeCache.setThemeIndex
     * when it is picked.
     */
    private val themes = mutableListOf<Theme>()

    /**
     * These three strings are written by calculateCacheSize and clearCache and read by
     * showClearCacheDialog; they stay empty until the first measurement finishes.
     */
    private var totalCacheSize: String = ""
    private var apkCacheSize: String = ""
    private var videoCacheSize: String = ""

    /**
     * Read from DefaultSeekCache once, when the activity is constructed; after that only a
     * successful save in showSeekDialog changes it.
     */
    private var quickSeekSeconds: Int = DefaultSeekCache.getSeek()

    override fun initViews(savedInstanceState: Bundle?) {
    }

    /**
     * Three flags are stored inverted: closeFloatPlay, showSeeSee and showRecommend show the
     * negation of the cached value, and handleSwitchChange saves the negation back, so the switch
     * and the cache stay consistent. The !! on getThemeName throws if the cache returns null.
     */
    override fun initData(savedInstanceState: Bundle?) {
        state.value = state.value.copy(
            versionName = "2.5.7",
            themeName = ThemeCache.getThemeName()!!,
            darkModeValue = getDarkModeLabel(ThemeCache.getDarkModePosition()),
            playerCoreValue = getPlayerCoreLabel(SettingCache.getVideoCore()),
            pressSpeedValue = getSpeedLabel(PlayerCache.getPlayerLongPressSpeed()),
            playDefaultValue = getDefaultPlayLabel(),
            autoCheckWifiChecked = WifiWarnCache.isWifiWarnEnabled(),
            parseApiChecked = PlayerCache.getPlayApi(),
            sortHomeChecked = BaseConfigCache.isFirstShowHistory(),
            autoNextChecked = PlayerCache.getAutoNext(),
            showInStatusChecked = PlayerCache.getShowInStatus(),
            closeFloatPlayChecked = !PlayerCache.getEnableFloatWindows(),
            updateNotifyChecked = AnimeUpdateCache.isCheckEnabled(),
            snackbarFixChecked = SettingCache.getSnackbarFix(),
            showNewCommentChecked = SettingCache.getShowNewComment(),
            showCommentChecked = SettingCache.getShowComment(),
            showSeeSeeChecked = !SettingCache.getShowSeesee5(),
            showRecommendChecked = !SettingCache.getShowRecommend(),
            rotateChecked = PlayerCache.getRotate(),
            screenshotChecked = PlayerCache.getScreenshot()
        )
        // Cache sizes are measured first; initThemes then fills the theme list and creates
        // themeAdapter, which the theme dialog needs.
        calculateCacheSize()
        initThemes()
    }

    override fun afterCreate() {
    }

    /**
     * Positions follow the item order in showDarkModeDialog (0 on, 1 off, 2 follow system); any
     * other value, 0 included, gets the "on" label.
     */
    private fun getDarkModeLabel(position: Int): String = when (position) {
        1 -> "关闭"
        2 -> "跟随系统"
        else -> "开启"
    }

    /**
     * 0 is the system core and every other value is Exo, matching the two items in
     * showPlayerCoreDialog.
     */
    private fun getPlayerCoreLabel(position: Int): String {
        return if (position == 0) "系统播放器内核" else "Exo播放器内核"
    }

    private fun getSpeedLabel(rate: Float): String {
        // Uses exact float equality: 1f gives the "long-press speed off" label, and for example
        // 1.5f gives "1.5X 倍速播放".
        return if (rate == 1f) "已关闭长按倍速播放" else "${rate}X 倍速播放"
    }

    private fun getDefaultPlayLabel(): String {
        // Values 0 to 3 match the item order in showDefaultPlayDialog; anything else shows the
        // fallback label.
        return when (PlayerCache.getPlayDefault()) {
            0 -> "每次询问"
            1 -> "浏览器播放"
            2 -> "原生播放器播放"
            3 -> "第三方播放"
            else -> "别乱搞"
        }
    }

    /**
     * Emits one dummy value and measures the directories inside map. apk = ad download dir +
     * external "bddownload" dir, video = exo dir, total = the whole app cache dir (which already
     * contains both subdirs) + the external dir. Example: a 50 MB cache with 10 MB exo and 5 MB ad
     * downloads, plus 20 MB external, gives apk 25 MB, video 10 MB and total 70 MB.
     */
    private fun calculateCacheSize() {
        Observable.just("")
            .map {
                val cacheDir = Utils.getAppCacheDir().absolutePath
                // getExternalFilesDir can return null when shared storage is unavailable, and the
                // ?. then passes a null path on to getDirLength.
                val downloadCacheSize = FileUtils.getDirLength(getExternalFilesDir("bddownload")?.absolutePath)
                val gdtCacheSize = FileUtils.getDirLength("$cacheDir/com_qq_e_download")
                val exoCacheSize = FileUtils.getDirLength("$cacheDir/exo")

                // The three size fields are set as a side effect for the clear-cache dialog; only
                // the total is emitted and shown on the screen.
                apkCacheSize = FileUtils.byte2FitMemorySize(gdtCacheSize + downloadCacheSize)
                videoCacheSize = FileUtils.byte2FitMemorySize(exoCacheSize)
                totalCacheSize = FileUtils.byte2FitMemorySize(
                    FileUtils.getDirLength(Utils.getAppCacheDir().absolutePath) + downloadCacheSize)
                totalCacheSize
            }
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<String>() {
                override fun onNext(size: String) {
                    // Only the cache size row of the state is replaced; all other settings are
                    // kept by copy.
                    state.value = state.value.copy(cacheSizeValue = size)
                }
            })
    }

    /**
     * Fetches the remote AppConfig, saves its code, price and search-filter fields to caches
     * whether or not an update exists, then decides between showing an update dialog and showing
     * an "up to date" toast.
     */
    private fun checkUpdate() {
        UseCase.get(ConfigService::class.java)
            .config()
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<AppConfig>() {
                override fun onNext(config: AppConfig) {
                    HbCache.setZhikouling(config.zhikouling)
                    HbCache.setSearchCode(config.searchCode)
                    PayConfigCache.setPrices(config.prices)
                    SearchRuleCache.setFilters(config.searchFilter)

                    // When the config has no update info, the method returns after the caches are
                    // saved and shows neither the dialog nor the toast.
                    val updateInfo = config.updateInfo ?: return
                    // Only a server versionCode strictly greater than the fixed value 275 opens
                    // the dialog; an equal or lower code shows the "already latest" toast.
                    if (updateInfo.versionCode > 275) {
                        updateDialog = MaterialDialog.Builder(this@SettingActivity)
                            .title("有更新 v${updateInfo.versionName}")
                            .content(updateInfo.updateDescription)
                            .autoDismiss(!updateInfo.isForce)
                            .cancelable(false)
                            .positiveText("更新")
                            .onPositive { _, _ -> UIHelper.openUrl(this@SettingActivity, updateInfo.downloadUrl) }
                            .neutralText("备用更新")
                            .onNeutral { _, _ ->
                                UIHelper.openUrl(this@SettingActivity, updateInfo.webAddress)
                                // The backup button both opens the web address and copies it to
                                // the clipboard, so the user can paste it if no browser handles
                                // the link.
                                UIHelper.copyToClipboard(updateInfo.webAddress, "地址已复制, 请到浏览器中打开")
                            }
                            .negativeText("下次再说")
                            .build()
                        // A new dialog is built on every check that finds an update; the field
                        // keeps only the latest one, which is the one onDestroy dismisses.
                        updateDialog?.show()
                    } else {
                        ToastComponent.showInfo("已是最新版本!")
                    }
                }
            })
    }

    /**
     * With clearAll, the Glide disk cache and the splash_image and diskGif folders are also
     * removed. Every call deletes the ad download, exo and external download folders, but only the
     * external folder delete is wrapped in try/catch.
     */
    private fun clearCache(clearAll: Boolean) {
        Observable.just(1)
            .map {
                if (clearAll) {
                    Glide.get(Utils.getApp()).clearDiskCache()
                    FileUtils.deleteDir(Utils.getAppCacheDir().absolutePath + "/splash_image")
                    FileUtils.deleteDir(Utils.getAppCacheDir().absolutePath + "/diskGif")
                }
                val cacheDir = Utils.getAppCacheDir().absolutePath
                FileUtils.deleteDir(cacheDir + "/com_qq_e_download")
                FileUtils.deleteDir(cacheDir + "/exo")
                try {
                    FileUtils.deleteDir(getExternalFilesDir("bddownload")?.absolutePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The apk and video sizes are reset to fixed "0KB" strings without a rescan, and
                // the total comes from GlideCatchUtil rather than from the directory scan that
                // calculateCacheSize uses.
                apkCacheSize = "0KB"
                videoCacheSize = "0KB"
                totalCacheSize = GlideCatchUtil.getInstance().getCacheSize()
                totalCacheSize
            }
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<String>() {
                override fun onNext(size: String) {
                    ToastComponent.showSuccess("清理成功!")
                    // The toast and the new size both appear only when the chain emits; if it
                    // fails, neither happens.
                    state.value = state.value.copy(cacheSizeValue = size)
                }
            })
    }

    private fun showClearCacheDialog() {
        // Built on every call from the latest size fields, so a reused dialog shows current
        // figures after setContent.
        val content = "总缓存大小:$totalCacheSize\n包含视频缓冲大小:$videoCacheSize\n包含apk文件大小:$apkCacheSize"
        if (clearCacheDialog == null) {
            clearCacheDialog = MaterialDialog.Builder(this)
                .title("清理缓存")
                .content(content)
                .positiveText("清理所有")
                .neutralText("清理视频与apk")
                .negativeText("取消")
                .checkBoxPrompt("关闭APP时自动清理缓存", SettingCache.getAutoClearCache()) { _, isChecked ->
                    if (isChecked) {
                        ToastComponent.showWarn("手机内存足够时建议不要自动清理!")
                    }
                    // The auto-clear preference is saved as soon as the box is toggled,
                    // independent of which button then closes the dialog; turning it on also shows
                    // a warning toast.
                    SettingCache.setAutoClearCache(isChecked)
                }
                .onPositive { _, _ -> clearCache(true) }
                .onNeutral { _, _ -> clearCache(false) }
                .build()
        } else {
            clearCacheDialog?.setContent(content)
        }
        clearCacheDialog?.show()
    }

    /**
     * Appends nine themes, so a second call would duplicate them; only initData calls it. The
     * click handler saves the index, applies the style to the application, posts SWITCH_DARK_MODE,
     * then restarts the screens.
     */
    private fun initThemes() {
        themes.add(Theme(R.color.colorToolbar, "默认蓝", R.style.AppTheme_Default))
        themes.add(Theme(R.color.colorToolbar_pink, "哔哩粉", R.style.AppTheme_Pink))
        themes.add(Theme(R.color.colorToolbar_green, "酷安绿", R.style.AppTheme_Green))
        themes.add(Theme(R.color.colorToolbar_red, "中国红", R.style.AppTheme_Red))
        themes.add(Theme(R.color.colorToolbar_cyan, "水鸭青", R.style.AppTheme_Cyan))
        themes.add(Theme(R.color.colorToolbar_orange, "伊藤诚", R.style.AppTheme_Orange))
        themes.add(Theme(R.color.colorToolbar_purple, "基佬紫", R.style.AppTheme_Purple))
        themes.add(Theme(R.color.colorToolbar_brown, "古铜棕", R.style.AppTheme_Brown))
        themes.add(Theme(R.color.colorToolbar_gray, "低调灰", R.style.AppTheme_Gray))

        themeAdapter = ThemeSwitchAdapter(themes).apply {
            setOnItemClickListener { _, _, position ->
                ThemeCache.setThemeIndex(position)
                Utils.getApp().setTheme(ThemeCache.getAppThemeStyle())
                EventBus.getDefault().post("", "SWITCH_DARK_MODE")
                // MainActivity is started with the toSetting extra, then a fresh SettingActivity
                // is started after it, and this instance finishes, so the new theme is used when
                // the screens are inflated again.
                startActivity(Intent(this@SettingActivity, MainActivity::class.java).apply {
                    putExtra("toSetting", true)
                })
                startActivity(Intent(this@SettingActivity, SettingActivity::class.java))
                // Called right after startActivity so that the fade animation applies to this
                // transition.
                overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                finish()
            }
        }
    }

    private fun openWebPage(title: String, url: String) {
        // Opens the in-app web view, passing the page title and URL as the "title" and "url"
        // extras.
        startActivity(Intent(this, AgentWebActivity2::class.java).apply {
            putExtra("title", title)
            putExtra("url", url)
        })
    }

    /**
     * Builds a SENDTO mailto intent with CC, subject and body extras and wraps it in a chooser; an
     * exception while starting it is logged and shown as a "please install a mail client" toast.
     */
    private fun sendFeedback() {
        try {
            val intent = Intent("android.intent.action.SENDTO", Uri.parse("mailto:feedback@support.example")).apply {
                putExtra("android.intent.extra.CC", arrayOf("feedback@support.example"))
                putExtra("android.intent.extra.SUBJECT", "次元库问题反馈 v2.5.7")
                putExtra("android.intent.extra.TEXT", "请在这里详细描述您遇到的问题，帮助我更快速的解决它")
            }
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastComponent.showError("请先安装邮件客户端")
        }
    }

    @Composable
    override fun ContentComposable() {
        // Reading state.value here subscribes this composable to the state holder; clicks and
        // toggles are sent back by view id to the two handlers below.
        SettingsScreen(
            state = state.value,
            onBackClick = { finish() },
            onItemClick = ::handleItemClick,
            onSwitchChanged = ::handleSwitchChange
        )
    }

    /**
     * Each branch saves the new value to its cache, then copies it into state so the UI matches.
     * An id that is not listed is ignored without any effect.
     */
    private fun handleSwitchChange(id: Int, isChecked: Boolean) {
        when (id) {
            R.id.cb_auto_next -> {
                PlayerCache.setAutoNext(isChecked)
                state.value = state.value.copy(autoNextChecked = isChecked)
            }

            R.id.cb_in_status -> {
                PlayerCache.setShowInStatus(isChecked)
                state.value = state.value.copy(showInStatusChecked = isChecked)
            }

            R.id.cb_seesee -> {
                // The stored flag is the opposite of the switch, matching the negation that
                // initData applies when loading.
                SettingCache.setShowSeesee5(!isChecked)
                state.value = state.value.copy(showSeeSeeChecked = isChecked)
            }

            R.id.cb_sort_home -> {
                BaseConfigCache.setFirstShowHistory(isChecked)
                state.value = state.value.copy(sortHomeChecked = isChecked)
            }

            R.id.cb_recommend -> {
                SettingCache.setShowRecommend(!isChecked)
                state.value = state.value.copy(showRecommendChecked = isChecked)
                ToastComponent.showSuccess("设置成功!")
            }

            R.id.cb_api_play -> {
                PlayerCache.setPlayApi(isChecked)
                state.value = state.value.copy(parseApiChecked = isChecked)
            }

            R.id.cb_float_play -> {
                // On API 23 and later, checking this switch also shows a toast and opens the
                // system overlay-permission screen for this package before the inverted flag is
                // saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isChecked) {
                    Toast.makeText(this, "请检查画中画权限是否打开", Toast.LENGTH_LONG).show()
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                        data = Uri.parse("package:$packageName")
                    }
                    startActivity(intent)
                }
                PlayerCache.setEnableFloatWindows(!isChecked)
                state.value = state.value.copy(closeFloatPlayChecked = isChecked)
            }

            R.id.cb_wifi_warn -> {
                WifiWarnCache.setWifiWarnEnabled(isChecked)
                state.value = state.value.copy(autoCheckWifiChecked = isChecked)
            }

            R.id.cb_check_update -> {
                // Turning this on needs an active VIP: otherwise the pay page opens and the method
                // returns before saving or updating state, so the switch stays off. For a VIP the
                // tip dialog is shown first. Turning it off is never gated.
                if (isChecked) {
                    if (!UserCache.isVipActive()) {
                        UIHelper.openPayPage(this)
                        return
                    }
                    showUpdateTip()
                }
                AnimeUpdateCache.setCheckEnabled(isChecked)
                state.value = state.value.copy(updateNotifyChecked = isChecked)
            }

            R.id.cb_rotate -> {
                PlayerCache.setRotate(isChecked)
                state.value = state.value.copy(rotateChecked = isChecked)
            }

            R.id.cb_screenshot -> {
                PlayerCache.setScreenshot(isChecked)
                state.value = state.value.copy(screenshotChecked = isChecked)
            }

            R.id.cb_comment -> {
                SettingCache.setShowNewComment(isChecked)
                state.value = state.value.copy(showNewCommentChecked = isChecked)
            }

            R.id.cb_comment2 -> {
                SettingCache.setShowComment(isChecked)
                state.value = state.value.copy(showCommentChecked = isChecked)
            }
        }
    }

    /**
     * Routes row taps by view id; ids with no branch do nothing.
     */
    private fun handleItemClick(id: Int) {
        when (id) {
            R.id.fl_feedback -> sendFeedback()
            R.id.fl_switch_source -> showHomeSortDialog()
            R.id.fl_switch_search -> showSearchSortDialog()
            R.id.fl_check_update -> {
                UIHelper.copyToClipboard(Constants.userToken, "")
                // Fetches the config, which also refreshes the cached config fields whether or not
                // an update is found.
                checkUpdate()
            }

            R.id.fl_ad_manage -> {
                // Ad management is gated on lifetime VIP, not on the active-VIP check used by the
                // other gated items.
                if (!UserCache.isLifetimeVip()) {
                    ToastComponent.showError("成为永久会员后即可管理广告!")
                    return
                }
                startActivity(Intent(this, AdSettingActivity::class.java))
            }

            R.id.ll_privacy -> openWebPage("隐私协议", Api.PRIVACY_AGREEMENT)
            R.id.ll_user -> openWebPage("用户协议", Api.USER_AGREEMENT)
            R.id.fl_clear -> showClearCacheDialog()
            R.id.ll_dark_mode -> showDarkModeDialog()
            R.id.rl_theme -> showThemeDialog()
            R.id.ll_video_core -> showPlayerCoreDialog()
            R.id.ll_press_long -> showSpeedDialog()
            R.id.rl_seek -> showSeekDialog()
            R.id.rl_play_default -> showDefaultPlayDialog()
            R.id.ll_player_thumb -> startActivity(Intent(this, SeekBarThumbActivity::class.java))
            R.id.rl_logo -> showLogoDialog()
        }
    }

    private fun showUpdateTip() {
        // Built only once; the text is static, so the reused dialog needs no refresh.
        if (updateTipDialog == null) {
            updateTipDialog = MaterialDialog.Builder(this)
                .title("更新检测提醒")
                .content("1.打开APP时检测「收藏夹/在看」中的动漫是否有更新。\n\n2.仅收藏但未观看的动漫不会有更新提示。\n\n3.每次更新检测间隔6小时,避免频繁打扰!")
                .positiveText("已知")
                .build()
        }
        updateTipDialog?.show()
    }

    /**
     * Picking "follow system" saves the system's dark state at the moment of picking; the position
     * itself is saved separately because getDarkModeLabel and the preselection read it. The same
     * restart sequence as a theme change follows.
     */
    private fun showDarkModeDialog() {
        if (darkModeDialog == null) {
            darkModeDialog = MaterialDialog.Builder(this)
                .title("夜间模式")
                .items("开启", "关闭", "跟随系统")
                .itemsCallbackSingleChoice(ThemeCache.getDarkModePosition()) { _, _, position, _ ->
                    when (position) {
                        0 -> ThemeCache.setDarkMode(true)
                        1 -> ThemeCache.setDarkMode(false)
                        else -> ThemeCache.setDarkMode(UIHelper.isDarkMode(this))
                    }
                    ThemeCache.setDarkModePosition(position)
                    Utils.getApp().setTheme(ThemeCache.getAppThemeStyle())
                    EventBus.getDefault().post("", "SWITCH_DARK_MODE")
                    startActivity(Intent(this, MainActivity::class.java).apply {
                        putExtra("toSetting", true)
                    })
                    startActivity(Intent(this, SettingActivity::class.java))
                    overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                    finish()
                    false
                }
                .build()
        }
        // Resets the preselected row from the saved position each time, because a reused dialog
        // would otherwise show whatever was last picked.
        darkModeDialog?.setSelectedIndex(ThemeCache.getDarkModePosition())
        darkModeDialog?.show()
    }

    /**
     * Built once: the adapter starts with the cached home items, an ItemTouchHelper using the
     * adapter's drag callback is attached to the dialog's list, and the positive button saves
     * adapter.data. Because it cannot be cancelled, only the two buttons close it.
     */
    private fun showHomeSortDialog() {
        if (homeSortDialog == null) {
            val homeItems = SourceCache.getHomeItems()
            homeSortAdapter = HomeItemSortAdapter(homeItems)
            homeSortDialog = MaterialDialog.Builder(this)
                .customView(DialogUtils.listView(this, "长按拖动修改首页数据源顺序", homeSortAdapter!!, LinearLayoutManager(this)), false)
                .cancelable(false)
                .positiveText("完成")
                .neutralText("取消")
                .onPositive { _, _ ->
                    val items = homeSortAdapter!!.data
                    SourceCache.setHomeItems(items)
                    // The new order is saved now, but the toast tells the user a restart is needed
                    // before it takes effect.
                    ToastComponent.showSuccess("操作成功，重启app即可完成修改")
                }
                .build()
            val itemTouchHelper = ItemTouchHelper(homeSortAdapter!!.dragCallback)
            itemTouchHelper.attachToRecyclerView(DialogUtils.getRecyclerView(homeSortDialog!!))
        } else {
            // Reloading from the cache on each later show drops any reordering from a session that
            // ended with Cancel.
            homeSortAdapter?.setNewData(SourceCache.getHomeItems())
        }
        homeSortDialog?.show()
    }

    /**
     * Works like the home sort dialog, but for search rules, using the adapter's touchCallback and
     * SearchRuleCache; cancelled reorders are dropped by the setNewData reload on the next show.
     */
    private fun showSearchSortDialog() {
        if (searchSortDialog == null) {
            val searchRules = SearchRuleCache.getSearchRules()
            searchSortAdapter = SearchItemSortAdapter(searchRules)
            searchSortDialog = MaterialDialog.Builder(this)
                .customView(DialogUtils.listView(this, "长按拖动修改搜索源顺序", searchSortAdapter!!, LinearLayoutManager(this)), false)
                .cancelable(false)
                .positiveText("完成")
                .neutralText("取消")
                .onPositive { _, _ ->
                    val rules = searchSortAdapter!!.data
                    SearchRuleCache.setSearchRules(rules)
                    ToastComponent.showSuccess("修改完成!")
                }
                .build()
            val itemTouchHelper = ItemTouchHelper(searchSortAdapter!!.touchCallback)
            itemTouchHelper.attachToRecyclerView(DialogUtils.getRecyclerView(searchSortDialog!!))
        } else {
            searchSortAdapter?.setNewData(SearchRuleCache.getSearchRules())
        }
        searchSortDialog?.show()
    }

    /**
     * Gated on an active VIP. The adapter and its click handler are built once; a click enables
     * the launcher component at the chosen index, saves that index in LogoCache and marks it
     * selected. Positions in the adapter must therefore match the order of the five component
     * names.
     */
    private fun showLogoDialog() {
        if (!UserCache.isVipActive()) {
            UIHelper.openPayPage(this)
            return
        }
        if (logoAdapter == null) {
            logoAdapter = LogoSwitchAdapter()
            logoAdapter?.setOnItemClickListener { _, _, position ->
                if (position == LogoCache.getLogo()) return@setOnItemClickListener
                val pm: PackageManager = Utils.getApp().packageManager
                // enable only the launcher entry of the chosen icon, disable the others
                listOf(
                    "info.zalbebex.pro.start.SplashActivity1",
                    "info.zalbebex.pro.start.sp2",
                    "info.zalbebex.pro.start.sp3",
                    "info.zalbebex.pro.start.sp4",
                    "info.zalbebex.pro.start.sp5",
                ).forEachIndexed { index, component ->
                    val state = if (index == position) 1 else 2
                    pm.setComponentEnabledSetting(
                        ComponentName(Utils.getApp(), component),
                        state,
                        PackageManager.DONT_KILL_APP
                    )
                }
                // The index is saved only after all five components have been updated.
                LogoCache.setLogo(position)
                logoAdapter?.setSelectedIndex(position)
                Toast.makeText(this, "已切换, 等待片刻后生效。若长时间未生效, 请尝试重启手机!", Toast.LENGTH_LONG)
                    .show()
            }
        }
        // Built once, separately from the adapter, with the theme's main background color resolved
        // from the current theme attribute.
        if (logoDialog == null) {
            logoDialog = MaterialDialog.Builder(this)
                .title("选择桌面图标")
                .backgroundColor(ResUtil.resolveThemeAttribute(R.attr.backgroundMain))
                .customView(DialogUtils.listView(this, null, logoAdapter!!, LinearLayoutManager(this)), false)
                .positiveText("取消")
                .build()
        }
        logoDialog?.show()
    }

    /**
     * Eleven items map positions 0 to 10 onto 0.5x to 3.0x in 0.25 steps. For example, position 4
     * saves 1.5f and sets the label "1.5X 倍速播放"; position 2 saves 1f, which turns long-press speed
     * off.
     */
    private fun showSpeedDialog() {
        if (speedDialog == null) {
            speedDialog = MaterialDialog.Builder(this)
                .progress(false, 3, true)
                .items(
                    "0.5X",
                    "0.75X",
                    "1.0X(关闭长按倍速)",
                    "1.25X",
                    "1.5X",
                    "1.75X",
                    "2.0X",
                    "2.25X",
                    "2.5X",
                    "2.75X",
                    "3.0X"
                )
                .itemsCallbackSingleChoice(getSpeedIndex()) { _, _, position, _ ->
                    val rate = when (position) {
                        0 -> 0.5f
                        1 -> 0.75f
                        2 -> 1f
                        3 -> 1.25f
                        4 -> 1.5f
                        5 -> 1.75f
                        6 -> 2f
                        7 -> 2.25f
                        8 -> 2.5f
                        9 -> 2.75f
                        else -> 3f
                    }
                    PlayerCache.setPlayerLongPressSpeed(rate)
                    state.value = state.value.copy(pressSpeedValue = getSpeedLabel(rate))
                    false
                }
                .build()
        }
        // Re-syncs the reused dialog with the stored speed before each show.
        speedDialog?.setSelectedIndex(getSpeedIndex())
        speedDialog?.show()
    }

    /**
     * The inverse of the mapping in showSpeedDialog, using exact float equality; any stored value
     * not in the list, for example 1.3f, maps to index 10, the 3.0X row.
     */
    private fun getSpeedIndex(): Int = when (PlayerCache.getPlayerLongPressSpeed()) {
        0.5f -> 0
        0.75f -> 1
        1f -> 2
        1.25f -> 3
        1.5f -> 4
        1.75f -> 5
        2f -> 6
        2.25f -> 7
        2.5f -> 8
        2.75f -> 9
        else -> 10
    }

    /**
     * Choosing the current option returns true without any change. Otherwise the option is saved
     * and the row is marked in the dialog, and the label is taken from the item text itself. The
     * dialog is not re-synced before later shows; it relies on that setSelectedIndex call.
     */
    private fun showDefaultPlayDialog() {
        if (defaultPlayDialog == null) {
            defaultPlayDialog = MaterialDialog.Builder(this)
                .title("请选择播放的默认操作")
                .items("每次询问", "浏览器播放", "原生播放器播放", "第三方播放")
                .itemsCallbackSingleChoice(PlayerCache.getPlayDefault()) { dialog, _, position, text ->
                    if (PlayerCache.getPlayDefault() == position) return@itemsCallbackSingleChoice true
                    PlayerCache.setPlayDefault(position)
                    dialog.setSelectedIndex(position)
                    state.value = state.value.copy(playDefaultValue = text.toString())
                    true
                }
                .build()
        }
        defaultPlayDialog?.show()
    }

    /**
     * autoDismiss(false) keeps the dialog open after a failed save, and only the explicit cancel
     * calls close it. The VIP check runs when Save is pressed, not when the dialog opens.
     * inputRange(1, 3) limits the entry to one to three characters.
     */
    private fun showSeekDialog() {
        if (seekDialog == null) {
            seekDialog = MaterialDialog.Builder(this)
                .title("修改前进快退按钮点击变化时长")
                .content("当前为" + quickSeekSeconds + "秒, 单位秒, 请输入0到100之间数字,输入0则会隐藏此按键")
                .input("", quickSeekSeconds.toString(), true) { _, _ -> }
                .onPositive { dialog, _ ->
                    if (!UserCache.isVipActive()) {
                        ToastComponent.showSuccess("激活会员后即可修改")
                        UIHelper.openPayPage(this)
                        return@onPositive
                    }
                    // Empty or non-numeric text becomes 0, which the prompt says hides the seek
                    // button. For example, "150" is rejected with an error toast and the dialog
                    // stays open, while "30" is saved.
                    val input = dialog.inputEditText?.text.toString().toIntOrNull() ?: 0
                    if (input > 100) {
                        ToastComponent.showError("不能超过100s哦")
                        return@onPositive
                    }
                    quickSeekSeconds = input
                    DefaultSeekCache.setSeek(quickSeekSeconds)
                    ToastComponent.showSuccess("修改成功!")
                    dialog.cancel()
                }
                .autoDismiss(false)
                .neutralText("取消")
                .onNeutral { dialog, _ -> dialog.cancel() }
                .inputType(2)
                .inputRange(1, 3)
                .build()
        }
        // Resets the input field to the saved value on every show, so an unsaved edit from a
        // closed session is not shown again.
        seekDialog?.inputEditText?.setText(quickSeekSeconds.toString())
        seekDialog?.show()
    }

    /**
     * Gated on an active VIP; the dialog shows themeAdapter, whose click handler (set in
     * initThemes) applies the theme and restarts the screens.
     */
    private fun showThemeDialog() {
        if (!UserCache.isVipActive()) {
            UIHelper.openPayPage(this)
            return
        }
        if (wifiDialog == null) {
            wifiDialog = MaterialDialog.Builder(this)
                .customView(DialogUtils.listView(this, null, themeAdapter!!, LinearLayoutManager(this)), false)
                .positiveText("取消")
                .build()
        }
        wifiDialog?.show()
    }

    /**
     * Switches the GSY player manager at once when a core is picked, then saves the position and
     * refreshes the label; getPlayerCoreLabel uses the same 0-versus-other split.
     */
    private fun showPlayerCoreDialog() {
        if (playerCoreDialog == null) {
            playerCoreDialog = MaterialDialog.Builder(this)
                .title("选择播放器内核")
                .items("系统播放器内核", "Exo播放器内核")
                .itemsCallbackSingleChoice(SettingCache.getVideoCore()) { _, _, position, _ ->
                    if (position == 0) {
                        PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
                    } else {
                        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
                    }
                    SettingCache.setVideoCore(position)
                    state.value = state.value.copy(playerCoreValue = getPlayerCoreLabel(position))
                    false
                }
                .build()
        }
        playerCoreDialog?.setSelectedIndex(SettingCache.getVideoCore())
        playerCoreDialog?.show()
    }

    /**
     * Dismisses every dialog field before the base class tears down the activity; fields that are
     * still null are passed along as well.
     */
    override fun onDestroy() {
        DialogUtil.dismiss(
            generalDialog,
            wifiDialog,
            defaultPlayDialog,
            logoDialog,
            playerCoreDialog,
            updateDialog,
            homeSortDialog,
            searchSortDialog,
            seekDialog,
            clearCacheDialog,
            speedDialog,
            updateTipDialog,
            darkModeDialog
        )
        super.onDestroy()
    }
}
