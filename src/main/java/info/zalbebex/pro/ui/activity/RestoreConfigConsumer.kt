/*
 * On any error, the hosts are reapplied from whatever app config was last cached.
 */
package info.zalbebex.pro.ui.activity

import info.zalbebex.pro.util.cache.AppConfigCache
import io.reactivex.rxjava3.functions.Consumer

internal data object RestoreConfigConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppConfigCache.applyHosts(AppConfigCache.loadAppConfig())
    }
}
