/*
 * Runs the launch screen: it asks for consent on first run, fetches a base config and then the app
 * config, and shows a splash ad before leaving. Leaving needs two gates. elapsedTime turns nonzero
 * when the config round ends or a deadline passes, and isTouched turns true when the ad flow ends
 * or the skip text is tapped. goToMain acts only with elapsedTime set, the activity resumed and no
 * exit dialog up, and a 500 ms timer polls both gates and forces departure at its deadlines. The
 * native ad and AdHelper are tried in the order isNativeAdFirst picks, and the second runs only if
 * the first fails.
 */
package info.zalbebex.pro.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.pi.IBidding
import com.qq.e.comm.pi.LADI
import com.qq.e.comm.util.AdError
import com.privenix.core.eventbus.EventBus
import com.privenix.core.http.cases.base.UseCase
import com.privenix.core.utils.LogUtils
import com.afollestad.materialdialogs.MaterialDialog

import info.zalbebex.pro.Constants
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.BaseConfig
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.compose.DialogConfig
import info.zalbebex.pro.ui.compose.SplashScreen
import info.zalbebex.pro.util.ApkUtils
import info.zalbebex.pro.util.CheckNetwork
import info.zalbebex.pro.util.CsjUtils
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.SizeUtils
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.ad.AdHelper
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.HbCache
import info.zalbebex.pro.util.cache.PayConfigCache
import info.zalbebex.pro.util.cache.PermissionCache
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.util.cache.SourceCache
import info.zalbebex.pro.util.cache.UserCache

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import android.graphics.Color as AndroidColor

open class SplashActivity : DiBaseActivity() {

    /**
     * The three image views sit in a vertical LinearLayout with weight 1 each, so a three-image ad
     * gives each a third of the height. updateAdImageLayout(1) gives the first view the full
     * height.
     */
    var firstImageView: ImageView? = null

    var secondImageView: ImageView? = null

    var thirdImageView: ImageView? = null

    var titleText: TextView? = null

    var buttonText: TextView? = null

    /**
     * It is added after the images and texts, so it draws over them. Pattern type 2 binds video
     * here, and the single-image path hides it.
     */
    var mediaView: MediaView? = null

    /**
     * True when the intent has the inner extra. Such launches skip consent and config, never start
     * MainActivity, and finish without a transition.
     */
    private var innerLaunch = false
    /**
     * Set when loadConfig starts; checkMinimumSplashTime measures the round from here.
     */
    private var startTime = 0L

    /**
     * First departure gate: goToMain does nothing while this is 0. checkMinimumSplashTime sets it
     * to the config round's length in ms, and inner launches and timer deadlines set it to 100.
     */
    var elapsedTime = 0L
    private var timerSubscriber: BaseObserve<*>? = null
    private var loadingDialog: MaterialDialog? = null
    /**
     * True between onPause and onResume. goToMain refuses to leave in that span, and the next
     * timer tick after resume tries again.
     */
    private var paused = false

    /**
     * Second departure gate. It turns true once the ad flow ends, fails or is turned off, or when
     * a finger lifts on the skip text. goToMain itself never reads it.
     */
    var isTouched = false

    /**
     * Set by exposure callbacks or by the native 3 s fallback. It stops the native path from
     * starting the countdown twice and lifts the timer's tick-16 deadline.
     */
    var isAdExposed = false
    private var exitDialog: MaterialDialog? = null

    /**
     * requestConfig first fills this from the cache, and loadConfig then replaces it with the
     * fetched config.
     */
    var appConfig: AppConfig? = null
    private var nativeAd: NativeUnifiedAD? = null
    private var countdownJob: Job? = null

    var splashAd: CSJSplashAd? = null
    var splashShowTime = 0L
    /**
     * A delayed goToMain scheduled by a CSJ close. While it is non-null, later close callbacks
     * return early, and only onDestroy clears it.
     */
    private var closeJob: Job? = null

    var isCsjShown = false

    var skipText: TextView? = null

    var skipContainer: FrameLayout? = null

    /**
     * One lazily built full-size FrameLayout. It is handed to SplashScreen and serves as the host
     * for the AdHelper and CSJ ad views.
     */
    val adContainer: FrameLayout by lazy {
        FrameLayout(this).apply {
            id = View.generateViewId()
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Built on first read, and building it is what assigns the image, text, media and skip fields,
     * which stay null until then.
     */
    val nativeContainer: NativeAdContainer by lazy { createNativeAdContainer() }

    private val titleState = mutableStateOf<String?>(null)
    private val subtitleState = mutableStateOf<String?>(null)
    private val buttonTextState = mutableStateOf<String?>(null)

    @Composable
    override fun ContentComposable() {
        SplashScreen(
            adContainer = adContainer,
            nativeContainer = nativeContainer,
            title = titleState.value,
            subtitle = subtitleState.value,
            imageUrl = buttonTextState.value,
            showLoading = false
        )
    }

    /**
     * Fetches the app config and writes it into the caches in doOnNext. onNext and onError both
     * then call checkMinimumSplashTime, which opens the first gate. doOnNext runs before onNext,
     * so the caches are written before the update event is posted.
     */
    private fun loadConfig() {
        startTime = System.currentTimeMillis()
        // Errors that survive the retries go first to RestoreConfigConsumer, which reapplies the
        // cached hosts, and then to the observer.
        Observable.just(1)
            .flatMap(ConfigFetchFunction)
            .doOnNext { config ->
                LogUtils.debug("CONFIG：获取成功config info")
                // Drops the first ad whose title contains a fixed string, but only while a given
                // package is installed. An exception here is printed, and the config is still
                // applied.
                try {
                    val ads = config.ads
                    if (EmptyUtil.isNotEmpty(ads)) {
                        val ad = ads.firstOrNull { it.title.contains("无限视界") && ApkUtils.isAppInstalled("com.cartoon.dddm") }
                        if (ad != null) {
                            ads.remove(ad)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                appConfig = config
                // A response without ads takes the cached config's ads before saving, so an empty
                // list does not overwrite the stored ads.
                if (config.ads.isNullOrEmpty()) {
                    val cachedAds = AppConfigCache.loadAppConfig()?.ads
                    if (!cachedAds.isNullOrEmpty()) {
                        config.ads = cachedAds
                    }
                }
                AppConfigCache.saveAppConfig(config)
                // Only 0, 1 or 2 becomes the source index; any other value leaves SourceCache
                // unchanged.
                if (config.defaultHome in 0..2) {
                    SourceCache.sourceIndex = config.defaultHome
                }
                HbCache.setZhikouling(config.zhikouling)
                HbCache.setSearchCode(config.searchCode)
                PayConfigCache.setPrices(config.prices)
                SearchRuleCache.setFilters(config.searchFilter)
                PayConfigCache.setCanPay(config.isCanPay)
                AppConfigCache.applyHosts(config)
                AppConfigCache.loadAdConfig()
            }
            .doOnError(RestoreConfigConsumer)
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<AppConfig>() {
                // Versions above 275 replace any earlier sticky AppConfig.UpdateInfo tagged
                // UPDATE, so later subscribers get only the newest. Lower versions post nothing.
                override fun onNext(config: AppConfig) {
                    val updateInfo = config.updateInfo
                    if (updateInfo != null && updateInfo.versionCode > 275) {
                        EventBus.getDefault().removeStickyEvent(AppConfig.UpdateInfo::class.java, "UPDATE")
                        EventBus.getDefault().postSticky(updateInfo, "UPDATE")
                    }
                    checkMinimumSplashTime()
                }

                // A failed fetch still runs checkMinimumSplashTime, so the config server cannot
                // hold the splash.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    checkMinimumSplashTime()
                }
            })
    }

    /**
     * A height of 0 with weight 1 makes the views split the column evenly.
     */
    private fun createAdImageView(context: Context): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1.0f
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * Builds the native ad layout in code, hidden until an ad loads, and keeps each child in a
     * field for binding. Children draw in the order added: image column, button, title strip,
     * media view, and finally the skip box on top.
     */
    private fun createNativeAdContainer(): NativeAdContainer {
        val container = NativeAdContainer(this).apply {
            id = View.generateViewId()
            visibility = View.GONE
        }
        val innerContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        container.addView(innerContainer)

        firstImageView = createAdImageView(this)
        secondImageView = createAdImageView(this)
        thirdImageView = createAdImageView(this)
        innerContainer.addView(firstImageView)
        innerContainer.addView(secondImageView)
        innerContainer.addView(thirdImageView)

        buttonText = TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                leftMargin = SizeUtils.dp2px(80f)
                rightMargin = SizeUtils.dp2px(80f)
                bottomMargin = SizeUtils.dp2px(50f)
            }
            setBackgroundResource(R.drawable.shape_splash_button)
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            maxLines = 1
            setPadding(SizeUtils.dp2px(20f), SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), SizeUtils.dp2px(10f))
            setTextColor(AndroidColor.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        container.addView(buttonText)

        titleText = TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM
            }
            setBackgroundColor(0x50000000)
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setPadding(SizeUtils.dp2px(10f), SizeUtils.dp2px(5f), SizeUtils.dp2px(10f), SizeUtils.dp2px(5f))
            setTextColor(AndroidColor.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        container.addView(titleText)

        mediaView = MediaView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        container.addView(mediaView)

        // Top-right box around skipText; onADLoaded makes it visible together with the container.
        skipContainer = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.END
                topMargin = SizeUtils.dp2px(35f)
                rightMargin = SizeUtils.dp2px(15f)
            }
            setBackgroundResource(R.drawable.background_circle)
            setPadding(SizeUtils.dp2px(14f), SizeUtils.dp2px(4f), SizeUtils.dp2px(14f), SizeUtils.dp2px(4f))
        }

        skipText = TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            text = "跳 過"
            setTextColor(AndroidColor.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
        skipContainer?.addView(skipText)
        container.addView(skipContainer)

        return container
    }

    /**
     * Opens AgentWebActivity2 with a title extra and the agreement URL; the clicked annotation is
     * not read. openPrivacyPolicy does the same with the privacy URL.
     */
    private fun openUserAgreement(annotation: LinkAnnotation) {
        val intent = Intent(this, AgentWebActivity2::class.java)
        intent.putExtra("title", "用户协议")
        intent.putExtra("url", Api.USER_AGREEMENT)
        startActivity(intent)
    }

    private fun openPrivacyPolicy(annotation: LinkAnnotation) {
        val intent = Intent(this, AgentWebActivity2::class.java)
        intent.putExtra("title", "隐私协议")
        intent.putExtra("url", Api.PRIVACY_AGREEMENT)
        startActivity(intent)
    }

    /**
     * A finger lift (action 1 is ACTION_UP) marks the ad flow done. It leaves at once if
     * elapsedTime is already set; otherwise the timer or checkMinimumSplashTime leaves later.
     * Returning true consumes every touch, so the click listener is never reached.
     */
    private fun onAdTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            isTouched = true
            if (elapsedTime > 0L) {
                goToMain()
            }
        }
        return true
    }

    private fun onSkipClick(view: View) {
    }

    /**
     * Runs after loadSplashAd has refreshed isNativeAdFirst from the ad config.
     */
    private fun showAdByMode() {
        if (isNativeAdFirst) {
            loadNativeSplashAd()
        } else {
            loadAdHelperSplash()
        }
    }

    /**
     * Shows the AdHelper splash in adContainer, with skipText as its skip view. A failure hands
     * over to the native ad when AdHelper went first, and otherwise ends the ad flow. Dismissal
     * also ends the flow.
     */
    private fun loadAdHelperSplash() {
        AdHelper.showAd(this, skipText, adContainer, object : TxAdUtils.AdListener {
            override fun onAdFailed(): Boolean {
                if (!isNativeAdFirst) {
                    loadNativeSplashAd()
                } else {
                    isTouched = true
                    goToMain()
                }
                return true
            }

            override fun onADExposure() {
                Constants.lastUpdateTime = System.currentTimeMillis()
                isAdExposed = true
            }

            override fun onSplashDismissed() {
                isTouched = true
                goToMain()
            }
        })
    }

    var isNativeAdFirst = true

    /**
     * Requests one native ad from a randomly chosen slot. On no ad, it falls back to AdHelper when
     * native was the first choice, otherwise it leaves.
     */
    fun loadNativeSplashAd() {
        // loadData(1) asks for a single ad, and onADLoaded only ever uses the first list item.
        val nativeADUnifiedListener: NativeADUnifiedListener = object : NativeADUnifiedListener {
            override fun onADLoaded(ads: List<NativeUnifiedADData>) {
                if (ads.isNotEmpty()) {
                    // Stored before the destroyed check so it can be released on the spot;
                    // otherwise onDestroy releases it.
                    nativeAdData = ads[0]
                    if (isDestroyed || isFinishing) {
                        nativeAdData?.destroy()
                        return
                    }
                    skipContainer?.visibility = View.VISIBLE
                    nativeContainer.visibility = View.VISIBLE
                    titleText?.text = nativeAdData!!.title
                    buttonText?.text = nativeAdData!!.buttonText
                    // If no exposure callback arrives within 3 s, the ad counts as exposed and the
                    // countdown starts. The isAdExposed check lets only one of this fallback and
                    // onADExposed start it.
                    skipContainer?.postDelayed({
                        if (!isAdExposed) {
                            isAdExposed = true
                            startCountdown()
                        }
                    }, 3000)
                    // An ad that reports an eCPM and supports bidding gets a win notification
                    // carrying that same eCPM.
                    if (nativeAdData is LADI) {
                        val ecpm = (nativeAdData as LADI).getECPM()
                        if (nativeAdData is IBidding) {
                            (nativeAdData as IBidding).sendWinNotification(ecpm)
                        }
                    }
                    val clickableViews: MutableList<View?> = ArrayList()
                    clickableViews.add(firstImageView)
                    clickableViews.add(secondImageView)
                    clickableViews.add(thirdImageView)
                    clickableViews.add(buttonText)
                    clickableViews.add(titleText)
                    clickableViews.add(skipContainer)
                    nativeAdData?.bindAdToView(this@SplashActivity, nativeContainer, null, clickableViews)
                    // Pattern type 2 binds mediaView with muted autoplay, and every video callback
                    // is ignored.
                    if (nativeAdData?.adPatternType == 2) {
                        val videoPlayPolicy = VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .setAutoPlayPolicy(1)
                            .build()
                        nativeAdData?.bindMediaView(
                            mediaView,
                            videoPlayPolicy,
                            object : NativeADMediaListener {
                                override fun onVideoInit() {}
                                override fun onVideoLoading() {}
                                override fun onVideoReady() {}
                                override fun onVideoLoaded(i: Int) {}
                                override fun onVideoStart() {}
                                override fun onVideoPause() {}
                                override fun onVideoResume() {}
                                override fun onVideoClicked() {}
                                override fun onVideoCompleted() {}
                                override fun onVideoError(adError: AdError?) {}
                                override fun onVideoStop() {}
                            })
                    } else if (EmptyUtil.isNotEmpty(nativeAdData?.imgList) && nativeAdData?.imgList?.size == 3) {
                        LogUtils.debugWithTag("ad images", nativeAdData?.imgList.toString())
                        nativeAdData?.bindImageViews(object : ArrayList<ImageView?>() {
                            init {
                                add(firstImageView)
                                add(secondImageView)
                                add(thirdImageView)
                            }
                        }, 0)
                    } else {
                        LogUtils.debugWithTag("ad images", nativeAdData?.imgUrl)
                        updateAdImageLayout(1)
                        nativeAdData?.bindImageViews(object : ArrayList<ImageView?>() {
                            init {
                                add(firstImageView)
                            }
                        }, 0)
                    }
                    // 注册广告回调
                    if (nativeAdData != null) {
                        // Errors after loading go through onNoAD, so they take the same fallback
                        // as a failed load.
                        val eventListener: NativeADEventListener = object : NativeADEventListener {
                            override fun onADClicked() {
                            }

                            override fun onADError(error: AdError) {
                                LogUtils.debug("错误回调 error code :" + error.errorCode)
                                onNoAD(AdError(20, "no ad"))
                            }

                            // Every exposure stamps Constants.lastUpdateTime, but only the first
                            // one starts the countdown.
                            override fun onADExposed() {
                                Constants.lastUpdateTime = System.currentTimeMillis()
                                if (!isAdExposed) {
                                    isAdExposed = true
                                    startCountdown()
                                }
                            }

                            override fun onADStatusChanged() {
                            }
                        }
                        nativeAdData?.setNativeAdEventListener(eventListener)
                    }
                } else {
                    onNoAD(AdError(20, "no ad"))
                }
            }

            // When native went first, the AdHelper fallback ends the flow on failure or dismissal
            // rather than retrying native, so the two sources never call each other in a loop.
            override fun onNoAD(adError: AdError) {
                if (!isNativeAdFirst) {
                    isTouched = true
                    goToMain()
                } else {
                    AdHelper.showAd(this@SplashActivity, skipText, adContainer, object : TxAdUtils.AdListener {
                        override fun onAdFailed(): Boolean {
                            isTouched = true
                            goToMain()
                            return true
                        }

                        override fun onADExposure() {
                            Constants.lastUpdateTime = System.currentTimeMillis()
                            isAdExposed = true
                        }

                        override fun onSplashDismissed() {
                            isTouched = true
                            goToMain()
                        }
                    })
                    LogUtils.debug("错误回调 error code :" + adError.errorCode + adError.errorMsg)
                }
            }
        }
        // Each call draws a slot id at random from Constants.nativeSplashSlotIds and replaces
        // nativeAd with a new loader.
        val slotKey = TxAdUtils.pickRandomId(Constants.nativeSplashSlotIds)
        nativeAd = NativeUnifiedAD(this, slotKey, nativeADUnifiedListener)
        nativeAd?.loadData(1)
    }

    /**
     * When shouldInit is true this starts the ad flow; otherwise it marks the flow done. Either
     * way it starts the polling timer. The observed flag decides whether any ad is shown, and
     * false or an error sets isTouched, leaving departure to elapsedTime alone.
     */
    private fun loadSplashAd(shouldInit: Boolean = true) {
        if (shouldInit) {
            // isNativeAdFirst is refreshed from the ad config on each emission, before onNext
            // reads it.
            UserCache.observeSplashAd(lifecycleProvider)
                .doOnNext { isNativeAdFirst = AppConfigCache.loadAdConfig().isFirstLoadDefaultSplash }
                .subscribe(object : BaseObserve<Boolean>() {
                    override fun onNext(properties: Boolean) {
                        if (properties) {
                            showAdByMode()
                        } else {
                            isTouched = true
                        }
                    }

                    override fun onError(error: Throwable) {
                        isTouched = true
                    }
                })
        } else {
            isTouched = true
        }
        // Tick n arrives about (n + 1) × 500 ms after start, on the main thread. Tick 16 therefore
        // comes near 8.5 s and tick 25 near 13 s.
        timerSubscriber = Observable.interval(500, 500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserve<Long>() {
                override fun onError(error: Throwable) {}

                override fun onNext(number: Long) {
                    LogUtils.debug("intervalObserve$number")
                    // Leaves as soon as both gates are open, which covers a config round that
                    // ended before the ad flow did.
                    if (elapsedTime > 0L && isTouched) {
                        goToMain()
                        return
                    }
                    // There are two deadlines: tick 16 with no exposure, or tick 25 in any case.
                    // Each forces elapsedTime to 100 so an unfinished config round cannot block,
                    // and neither needs isTouched.
                    if (number >= 16 && !isAdExposed) {
                        elapsedTime = 100L
                        goToMain()
                    } else if (number >= 25) {
                        elapsedTime = 100L
                        goToMain()
                    }
                }
            })
    }

    /**
     * Returns without acting while paused, while elapsedTime is 0 or while the exit dialog shows,
     * and a later tick, countdown or ad callback then calls it again. Normal launches start
     * MainActivity, while inner launches only finish, with no transition.
     */
    fun goToMain() {
        if (!paused && elapsedTime != 0L) {
            if (this.exitDialog != null && this.exitDialog?.isShowing == true) {
                return
            }
            if (!innerLaunch) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            if (timerSubscriber != null && !timerSubscriber!!.isDisposed) {
                timerSubscriber?.dispose()
            }
            timerSubscriber = null
            finish()
            if (innerLaunch) {
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Loads the cached app config into appConfig, then fetches the base config for
     * BaseConfigConsumer to apply. The 2 s timeout sits below doOnNext, so it covers the cache
     * read, the request and the apply together. Success and failure both pass loadConfig to
     * CheckNetwork.checkNetwork, so the app config fetch never waits on the base config
     * succeeding.
     */
    private fun requestConfig() {
        Observable.just(1)
            .flatMap {
                appConfig = AppConfigCache.loadAppConfig()
                UseCase.get(ConfigService::class.java)
                    .getBaseConfig(Api.BASE_CONFIG_URL)
            }
            .doOnNext(BaseConfigConsumer)
            .timeout(2, TimeUnit.SECONDS)
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<BaseConfig>() {
                override fun onError(e: Throwable) {
                    CheckNetwork.checkNetwork(lifecycleProvider) {
                        this@SplashActivity.loadConfig()
                    }
                }

                override fun onNext(baseConfig: BaseConfig) {
                    CheckNetwork.checkNetwork(lifecycleProvider) {
                        this@SplashActivity.loadConfig()
                    }
                }
            })
    }

    /**
     * Opens the first gate by storing the round's length, and leaves now only if the round took at
     * least 500 ms and the ad flow is done. Example: a 320 ms round sets elapsedTime to 320 and
     * returns, and the next goToMain call after isTouched turns true then leaves.
     */
    private fun checkMinimumSplashTime() {
        elapsedTime = System.currentTimeMillis() - startTime
        if (elapsedTime >= 500.0 && isTouched) {
            goToMain()
        }
    }

    /**
     * Installs close handling on the stored CSJ ad and renders it into adContainer; returns at
     * once when none is stored.
     */
    fun showSplashAd() {
        if (splashAd == null) return
        splashAd?.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
                splashShowTime = System.currentTimeMillis()
                isCsjShown = CsjUtils.isShown(csjSplashAd)
            }

            override fun onSplashAdClose(csjSplashAd: CSJSplashAd?, closeType: Int) {
                // For close type 1, a display under 100 ms waits 4.5 s. A display under 1 s that
                // CsjUtils did not report as shown waits 1 s, and anything else leaves now. Other
                // close types wait out the rest of 5 s unless the ad was reported shown: closing
                // at 1200 ms waits 3800 ms.
                if (closeType == 1) {
                    val elapsed = System.currentTimeMillis() - splashShowTime
                    if (elapsed < 100L) {
                        if (closeJob != null) return
                        closeJob = lifecycleScope.launch {
                            delay(4500L)
                            goToMain()
                        }
                    } else if (elapsed < 1000L && !isCsjShown) {
                        if (closeJob != null) return
                        closeJob = lifecycleScope.launch {
                            delay(1000L)
                            goToMain()
                        }
                    } else {
                        goToMain()
                    }
                } else {
                    val elapsed = System.currentTimeMillis() - splashShowTime
                    if (elapsed < 5000L && !isCsjShown) {
                        if (closeJob != null) return
                        closeJob = lifecycleScope.launch {
                            val targetTime = 5000 - elapsed
                            delay(targetTime)
                            goToMain()
                        }
                    } else {
                        goToMain()
                    }
                }
            }

            override fun onSplashAdClick(csjSplashAd: CSJSplashAd?) {
            }
        })
        splashAd?.showSplashView(adContainer)
    }

    /**
     * Mode 1 shows only the first image at full height, with MATCH_PARENT and weight 0 replacing
     * the equal-weight split. Every mode hides the media view.
     */
    private fun updateAdImageLayout(mode: Int) {
        if (mode == 1) {
            firstImageView?.visibility = View.VISIBLE
            secondImageView?.visibility = View.GONE
            thirdImageView?.visibility = View.GONE
            val params = firstImageView?.layoutParams as LinearLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.weight = 0.0f
            params.topMargin = 0
            firstImageView?.layoutParams = params
        }
        mediaView?.visibility = View.GONE
    }

    var nativeAdData: NativeUnifiedADData? = null

    /**
     * Counts from 5 s down to 0 s in skipText, one second per step, then ends the ad flow and
     * tries to leave. A new call cancels the running countdown and restarts it. Because of the
     * delay after showing 0, departure comes about 6 s after the start. Nothing happens while
     * skipText is null.
     */
    fun startCountdown() {
        if (skipText == null) return
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            for (i in 5 downTo 0) {
                skipText?.text = "$i s"
                delay(1000L)
                if (i == 0) {
                    isTouched = true
                    goToMain()
                }
            }
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode and goes fullscreen before the base class
     * supplies the layout. Any failure is printed and ignored.
     */
    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        try {
            var flags = window.decorView.systemUiVisibility
            flags = flags or (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            window.decorView.systemUiVisibility = flags
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.getLayoutId(savedInstanceState)
    }

    /**
     * A normal launch without prior agreement shows a consent dialog. Agreeing initialises the
     * SDKs, records the agreement and starts the config and ads; declining finishes. Users who
     * already agreed start the config at once and the ads after the user load, whether or not it
     * succeeds. Inner launches set elapsedTime to 100, so departure waits only on the ad flow.
     */
    override fun initData(savedInstanceState: Bundle?) {
        innerLaunch = intent.getBooleanExtra("inner", false)
        if (!innerLaunch) {
            if (!PermissionCache.getAgreeGet()) {
                getDialogManager().addDialog(
                    DialogConfig(
                        title = "温馨提示",
                        annotatedMessage = buildAnnotatedString {
                            append("欢迎您使用次元库，使用之前仔细请阅读")
                            withLink(LinkAnnotation.Clickable("UserAgreement") { openUserAgreement(it) }) {
                                withStyle(SpanStyle(color = Color.Blue)) {
                                    append("《用户协议》")
                                }
                            }
                            append("与")
                            withLink(LinkAnnotation.Clickable("PrivacyPolicy") { openPrivacyPolicy(it) }) {
                                withStyle(SpanStyle(color = Color.Blue)) {
                                    append("《隐私协议》")
                                }
                            }
                            append("！")
                        },
                        positiveText = "同意协议并继续",
                        negativeText = "退出应用",
                        positiveAction = {
                            PermissionCache.initSdk(applicationContext)
                            PermissionCache.setAgreeGet(true)
                            requestConfig()
                            loadSplashAd()
                        },
                        negativeAction = { finish() }
                    )
                )
            } else {
                requestConfig()
                UserCache.loadUser()
                    .compose(bindToLifecycle())
                    .subscribeWith(object : BaseObserve<UserInfo>() {
                        override fun onNext(userInfo: UserInfo) {
                            loadSplashAd()
                        }

                        override fun onError(error: Throwable) {
                            loadSplashAd()
                        }
                    })
            }
        } else {
            elapsedTime = 100L
            loadSplashAd()
        }
        // These attach only if nativeContainer was already built, because building it is what
        // creates skipText.
        skipText?.setOnTouchListener { view, event -> onAdTouch(view, event) }
        skipText?.setOnClickListener { view -> onSkipClick(view) }
    }

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun afterCreate() {}

    /**
     * Cancels the countdown, the delayed close and the timer so none of them calls goToMain after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAdData?.destroy()
        DialogUtil.dismiss(materialDialog, loadingDialog)
        countdownJob?.cancel()
        countdownJob = null
        closeJob?.cancel()
        closeJob = null
        if (timerSubscriber != null && !timerSubscriber!!.isDisposed) {
            timerSubscriber?.dispose()
        }
        timerSubscriber = null
    }

    /**
     * Key codes 3 and 4 are KEYCODE_HOME and KEYCODE_BACK. Returning true consumes them, and other
     * keys go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == 3 || keyCode == 4) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The timer keeps ticking while paused blocks goToMain, so the first tick after onResume can
     * leave.
     */
    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }
}
