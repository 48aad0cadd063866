package info.zalbebex.pro.init

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.privenix.core.Core
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.PermissionCache

/**
 * The app's Application: hands the context to the helpers, starts toasts, watches the app going
 * to the background and back, and starts the outside SDKs on launches after consent was given.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        Core.init(this)
        ToastComponent.init(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundObserver())
        // The first consent starts the SDKs from the splash; later launches start them here.
        if (PermissionCache.getAgreeGet()) {
            PermissionCache.initSdk(this)
        }
    }

    companion object {
        /** Set once the user has agreed to the privacy terms. */
        @JvmField
        var privacyAgreed = false
    }
}
