package info.zalbebex.pro

import android.content.Intent
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.start.SplashActivity1
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.util.CheckNetwork
import info.zalbebex.pro.util.cache.AppConfigCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/** The start: launcher, consent, config from the server, domain probe, main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    @After
    fun close() = AppDriver.closeAll()

    private fun launch() = AppDriver.open(Robolectric.buildActivity(SplashActivity1::class.java))

    @Test
    fun consentLeadsToMainScreenWithConfigFromServer() {
        val splash = launch()
        assertTrue(idleUntil { shows("温馨提示") })
        AppDriver.print("splash", splash)
        tap("同意协议并继续")
        assertTrue(idleUntil { splash.isFinishing })
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val wxName = AppDriver.server.data().getAsJsonObject("appConfig").get("wxPublicName").asString
        assertEquals(wxName, AppConfigCache.loadAppConfig()!!.wxPublicName)

        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java, Intent(next)))
        assertTrue(idleUntil { shows("首页") && shows("我的") })
        AppDriver.print("main", main)
        assertTrue(shows("分类") && shows("漫画"))
    }

    @Test
    fun declinedConsentClosesTheApp() {
        val splash = launch()
        assertTrue(idleUntil { shows("退出应用") })
        tap("退出应用")
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun domainProbePicksTheDomainThatAnswers() {
        val dead = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        Api.domainList.clear()
        Api.domainList.addAll(listOf(dead, AppDriver.server.url()))
        CheckNetwork.activeDomain = null
        var ran = 0
        CheckNetwork.checkNetwork(null) { ran++ }
        assertTrue(idleUntil { CheckNetwork.activeDomain != null })
        assertEquals(AppDriver.server.url(), CheckNetwork.activeDomain)
        idleUntil(500) { false }
        assertEquals(1, ran)
    }
}
