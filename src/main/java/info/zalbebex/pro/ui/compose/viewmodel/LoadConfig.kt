package info.zalbebex.pro.ui.compose.viewmodel

import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.util.cache.LoadCache
import info.zalbebex.pro.util.cache.UserCache

/**
 * Fires the config request at most once while a load time is stored. It is skipped for an active
 * VIP who is not logged in. The time is stored right after subscribing, not on success. Exceptions
 * are printed, not thrown.
 */
suspend fun loadConfig() {
    return try {
        if (UserCache.isVipActive() && !UserCache.isLoggedIn()) return
        if (LoadCache.getRequestLoadTime() != 0L) return
        UseCase.get(ConfigService::class.java).load().subscribe()
        LoadCache.setRequestLoadTime()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
