/*
 * Decides whether to show a full-screen ad when the observed lifecycle returns to the started
 * state. onStop stores a timestamp, and onStart compares the time elapsed since then with a
 * threshold that depends on lifetime VIP status. Only a DiBaseActivity that is not the splash,
 * login or rule-editing page qualifies. The splash-ad flag from UserCache then decides whether an
 * ad is loaded. Any exception thrown while checking is caught and printed.
 */
package info.zalbebex.pro.init

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import info.zalbebex.pro.Constants
import info.zalbebex.pro.ui.activity.EditRuleActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.SplashActivity
import info.zalbebex.pro.util.CsjUtils
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.UserCache

// 监听整个 App 的前后台切换
@StabilityInferred(parameters = 0)
class AppForegroundObserver : DefaultLifecycleObserver {
    
    // 记录应用刚退到后台的时间
    private var lastBackgroundTime = System.currentTimeMillis()
    
    /**
     * 应用进入前台时触发 (比如从后台按最近任务切回来，或者从别的 App 切回来)
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("AppLifecycle", "🟢 应用切换到了 前台 (Foreground)")
        try {
            val currentActivity = Utils.g()
            if (currentActivity == null) {
                return
            }
            if (currentActivity is Application) {
                return
            }
            if (currentActivity is DiBaseActivity
                && currentActivity !is SplashActivity
                && currentActivity !is LoginActivity
                && currentActivity !is EditRuleActivity
            ) {
                // Threshold is 1000 minutes (60,000,000 ms) for lifetime VIPs and 2 minutes
                // (120,000 ms) otherwise. For example, a non-VIP away 3 minutes gives 180,000 >
                // 120,000 and proceeds.
                val newTime = if (UserCache.isLifetimeVip()) {
                    1000 * 60 * 1000L
                } else {
                    2 * 60 * 1000L
                }
                // 如果距离退到后台的时间超过间隔，则显示广告
                if (System.currentTimeMillis() - lastBackgroundTime > newTime) {
                    // The activity's lifecycle provider is passed along, and only a true emission
                    // leads to an ad.
                    UserCache.observeSplashAd(currentActivity.lifecycleProvider)
                        .subscribe(object : BaseObserve<Boolean>() {
                            override fun onNext(t: Boolean) {
                                showAd(t)
                            }
                            
                            // Errors are swallowed, so a failed check just shows no ad.
                            override fun onError(e: Throwable) {
                            }
                            
                            
                            private fun showAd(next: Boolean) {
                                if (next) {
                                    // With CSJ enabled, the interstitial for the main full-screen
                                    // ID is loaded; otherwise the activity's fallback ad is
                                    // loaded.
                                    if (CsjUtils.isCsjEnabled()) {
                                        currentActivity.loadInterstitialFullAd(Constants.CSJ_MAIN_FULL_ID)
                                    } else {
                                        currentActivity.loadFallbackAd()
                                    }
                                }
                            }
                        })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 应用进入后台时触发 (比如按下 Home 键，或者点击屏幕左下角的最近任务)
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // This is read by the next onStart. The field starts at construction time, so an onStart
        // before any onStop measures from creation.
        lastBackgroundTime = System.currentTimeMillis()
        Log.d("AppLifecycle", "🔴 应用切换到了 后台 (Background)")
    }
}
