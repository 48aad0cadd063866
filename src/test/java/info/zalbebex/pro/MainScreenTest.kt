package info.zalbebex.pro

import android.content.ClipboardManager
import android.widget.TextView
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.util.cache.BanAnimeCache
import info.zalbebex.pro.util.cache.FirstCache
import info.zalbebex.pro.util.cache.LastRequestCache
import info.zalbebex.pro.util.cache.PlayerCache
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.util.video.VideoParseRuleCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The main screen's own jobs: the resume chain against the server and the usage tips. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    @After
    fun close() = AppDriver.closeAll()

    private fun open() = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))

    @Test
    fun resumeChainCachesRulesAndShowsTheServerNotice() {
        val notice = AppDriver.server.data().getAsJsonObject("notice")
        notice.addProperty("isError", true)
        // The first check ever only records the time; one made 10 minutes ago lets it ask.
        LastRequestCache.setLastRequestTime("check", System.currentTimeMillis() - 10 * 60 * 1000)
        open()
        assertTrue(idleUntil { shows(notice.get("content").asString) })
        assertTrue(shows(notice.get("btn1").asString) && shows(notice.get("btn3").asString))
        val data = AppDriver.server.data()
        assertEquals(data.getAsJsonArray("banList").map { it.asString }, BanAnimeCache.getBanList())
        assertEquals(data.getAsJsonArray("searchRules").map { it.asJsonObject.get("name").asString },
            SearchRuleCache.getSearchRules().map { it.name })
        assertEquals(data.getAsJsonObject("parseRule").getAsJsonArray("otherRules").map { it.asString },
            VideoParseRuleCache.get().otherRules)
        tap(notice.get("btn1").asString)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(notice.get("wxPublicName").asString, clipboard.primaryClip!!.getItemAt(0).text.toString())
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!
        assertEquals(notice.get("prompt1").asString, toast.text.toString())
    }

    @Test
    fun vipExpiredOnTheServerShowsTheExpiryDialogOnResume() {
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        PlayerCache.setAutoCacheType("30分钟#30")
        AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }
            .first { it.get("email").asString == "vip@example.com" }
            .addProperty("expire", "2020-01-01 00:00:00")
        open()
        assertTrue(idleUntil { shows("您的会员已到期") })
        assertEquals("5分钟#5", PlayerCache.getAutoCacheType())
    }

    @Test
    fun usageTipsStopAfterDontShowAgain() {
        assertTrue(FirstCache.isFirstUsePrompt())
        open()
        assertTrue(idleUntil { shows("使用校园网WiFi") })
        tap("不再提示")
        assertFalse(FirstCache.isFirstUsePrompt())
        open()
        idleUntil(1000) { false }
        assertFalse(shows("使用校园网WiFi"))
    }

    @Test
    fun aSearchSourceRenamedOnTheServerToTheSameLengthIsTakenOnStart() {
        val rules = AppDriver.server.data().getAsJsonArray("searchRules")
        rules[3].asJsonObject.addProperty("name", "种子")
        val names = rules.map { it.asJsonObject.get("name").asString }
        open()
        assertTrue(idleUntil { SearchRuleCache.getSearchRules().map { it.name } == names })
    }
}
