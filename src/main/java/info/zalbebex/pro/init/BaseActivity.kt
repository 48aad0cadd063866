/*
 * Base activity that sets up content in one of three ways and draws a shared loading, dialog and
 * ad overlay above it. onCreate picks the path: a nonzero layout ID, then a view from
 * provideContentView, otherwise pure Compose through ContentComposable. Loading and dialog state
 * are Compose state held here, so showLoading and hideLoading2 redraw the overlay without touching
 * views. The EventBus registration and ButterKnife binding made in onCreate are released in
 * onDestroy. bindToLifecycle runs work on the IO scheduler, delivers results on the main thread,
 * and disposes at ON_DESTROY.
 */
package info.zalbebex.pro.init

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import butterknife.ButterKnife
import butterknife.Unbinder
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle4.LifecycleProvider
import com.privenix.core.eventbus.EventBus
import info.zalbebex.pro.ui.compose.AdDialog
import info.zalbebex.pro.ui.compose.ComposeLoadingDialog
import info.zalbebex.pro.ui.compose.DialogHost
import info.zalbebex.pro.ui.compose.DialogManager
import info.zalbebex.pro.ui.compose.GlobalAdManager
import info.zalbebex.pro.ui.theme.ZalbebexTheme
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Activity 基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null on the pure Compose path, because ButterKnife is only bound on the view paths.
     */
    private var unbinder: Unbinder? = null

    /**
     * Set in onCreate; anything that uses it, such as bindToLifecycle, must run after that.
     */
    var lifecycleProvider: LifecycleProvider<Lifecycle.Event>? = null
        private set
    /**
     * Set true in onResume and false in onStop, so it stays true while the activity is paused but
     * not yet stopped.
     */
    private var isResumed = false

    // 全局 loading 状态，子Activity通过 showLoading/hideLoading2 控制
    private val loadingVisible = mutableStateOf(false)
    /**
     * Also the default argument of showLoading, so both show the same text unless a caller passes
     * its own.
     */
    private val loadingText = mutableStateOf("加载中, 请稍后...")

    // 全局 dialog 管理
    private val dialogManager = DialogManager()

    // loading 状态在构造时的快照
    private val isLoading = loadingVisible.value

    /** 初始布局ID，XML 子类覆盖，Compose 子类返回 0 */
    protected open fun getLayoutId(savedInstanceState: Bundle?): Int = 0
    protected open fun provideContentView(): View? = null
    protected abstract fun initViews(savedInstanceState: Bundle?)
    protected abstract fun initData(savedInstanceState: Bundle?)
    protected abstract fun afterCreate()

    // 全局 loading、dialog 与广告弹窗
    @Composable
    private fun RenderGlobalComponents() {
        // Children of the enclosing Box are drawn in order, so the ad dialog sits above the dialog
        // host, which sits above the loading dialog. Reading the .value fields recomposes this
        // when any of them changes.
        ComposeLoadingDialog(
            visible = loadingVisible.value,
            loadText = loadingText.value,
        )
        DialogHost(dialogManager)
        AdDialog(
            show = GlobalAdManager.adShowing.value,
            data = GlobalAdManager.nativeAd.value,
            dismissible = GlobalAdManager.adLoading.value,
            onDismissRequest = { GlobalAdManager.clearAd() },
        )
    }

    private fun attachGlobalComposeLayer() {
        // Transparent, so the screen built by setContentView stays visible under the overlay.
        val overlayView = ComposeView(this).apply {
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
            setContent {
                ZalbebexTheme {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        RenderGlobalComponents()
                    }
                }
            }
        }
        // addContentView adds this layer beside the current content rather than replacing it, so
        // it must come after setContentView.
        addContentView(overlayView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
    }

    // ── Compose slot: override to provide Compose UI (no XML) ──
    @androidx.compose.runtime.Composable
    protected open fun ContentComposable() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this)
        try {
            val layoutId = getLayoutId(savedInstanceState)
            // Zero means "no XML layout" and moves on to provideContentView, then to Compose.
            if (layoutId != 0) {
                // XML path
                setContentView(layoutId)
                attachGlobalComposeLayer()
                // Bound after setContentView, so the annotated views exist when initViews runs.
                unbinder = ButterKnife.bind(this)
                initViews(savedInstanceState)
                initData(savedInstanceState)
            } else {
                val contentView = provideContentView()
                if (contentView != null) {
                    // Custom view path
                    setContentView(contentView)
                    attachGlobalComposeLayer()
                    unbinder = ButterKnife.bind(this)
                    initViews(savedInstanceState)
                    initData(savedInstanceState)
                } else {
                    // ── Pure Compose path ──
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                    // The global components follow ContentComposable in the Box, so they draw on
                    // top of the screen.
                    setContent {
                        ZalbebexTheme {
                            androidx.compose.foundation.layout.Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                ContentComposable()
                                RenderGlobalComponents()
                            }
                            // Keyed on Unit, so initViews and initData run once, after the first
                            // composition rather than during onCreate. On this path afterCreate
                            // therefore runs before them.
                            androidx.compose.runtime.LaunchedEffect(Unit) {
                                initViews(savedInstanceState)
                                initData(savedInstanceState)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure in any path is only printed; afterCreate still runs, possibly with the
            // screen half built.
            e.printStackTrace()
        }
        afterCreate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinder.EMPTY is skipped, so only a real binding is unbound.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder!!.unbind()
        }
        unbinder = null
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onStop() {
        super.onStop()
        isResumed = false
    }

    /** Controls the global loading overlay. Call from any subclass. */
    fun showLoading(loadText: String = "加载中, 请稍后...") {
        // The text is written before visibility, so the dialog never appears showing the previous
        // text.
        loadingText.value = loadText
        loadingVisible.value = true
    }

    fun hideLoading2() {
        loadingVisible.value = false
    }

    /** Get the global dialog manager. */
    protected fun getDialogManager(): DialogManager = dialogManager

    /**
     * bindUntilEvent(ON_DESTROY) disposes the stream when the activity is destroyed. The !! throws
     * if this is called before onCreate has set lifecycleProvider.
     */
    private fun <T : Any> applyLifecycleTransform(upstream: Observable<T>): ObservableSource<T> {
        return upstream
            .subscribeOn(Schedulers.io())
            .compose(lifecycleProvider!!.bindUntilEvent<T>(Lifecycle.Event.ON_DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Use as observable.compose(bindToLifecycle()); the lifecycle provider is read only when the
     * stream is composed, not when this transformer is created.
     */
    fun <T : Any> bindToLifecycle(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> applyLifecycleTransform(upstream) }
    }
}
