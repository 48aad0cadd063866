package info.zalbebex.pro.init

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.privenix.core.Core
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.PermissionCache
import info.zalbebex.pro.util.glide.OkHttpUrlLoader
import java.io.InputStream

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
        // Glide fetches every GlideUrl through the OkHttp loader (app client + image interceptor).
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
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
