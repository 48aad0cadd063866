package info.zalbebex.pro

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.mvp.model.entity.JumpVideo
import info.zalbebex.pro.ui.activity.AnimeDetailActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.PlayDetailActivity
import info.zalbebex.pro.ui.view.DiVideoPlayer
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.androidupnp.service.ClingUpnpService
import info.zalbebex.pro.util.androidupnp.ui.ScreeningActivity
import info.zalbebex.pro.util.cache.SettingCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.tv.TvRenderer
import java.io.IOException
import java.net.URL
import java.time.Duration

/**
 * The play page: an episode page parsed in the WebView, the player, history, danmaku, next
 * episode, casting to the TV stand-in and the floating window. Robolectric's WebView loads
 * nothing, so [browse] plays the browser: it fetches the page the WebView was pointed at from the
 * server and hands each resource the page asks for to the page's WebViewClient. The system player
 * is chosen in the settings (Robolectric's MediaPlayer plays what [ShadowMediaPlayer] knows).
 */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private val origin get() = AppDriver.server.url()
    private val anime get() = AppDriver.server.data().getAsJsonArray("animes")[0].asJsonObject
    private val title get() = anime.get("title").asString
    private fun page(n: Int) = "$origin/anime/1/$n"
    private fun video(n: Int) = "$origin/media/1-$n.m3u8"

    @Before
    fun setUp() {
        AppDriver.server.reset()
        SettingCache.setVideoCore(0)
        // The app's database session outlives a test; each test starts with no local records.
        Utils.getDaoSession().watchRecordDao.deleteAll()
        Utils.getDaoSession().jumpVideoDao.deleteAll()
        for (n in 1..anime.get("episodes").asInt) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video(n)), ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0))
        }
    }

    private fun login(email: String = "vip@example.com") = LoginHttp.login(email, "pass1234").blockingFirst()

    /**
     * The app started at its main screen, the detail page of the first anime opened with the
     * extras a list item gives it (title, link), then a tap on its episode [n].
     */
    private fun openEpisode(n: Int = 1): ActivityController<PlayDetailActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val detailIntent = android.content.Intent(main, AnimeDetailActivity::class.java)
            .putExtra("title", title).putExtra("link", "$origin/anime/1")
        val detail = Robolectric.buildActivity(AnimeDetailActivity::class.java, detailIntent).setup().get()
        val name = String.format("第%02d集", n)
        assertTrue(idleUntil { shows(name) })
        tap(name)
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(PlayDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PlayDetailActivity::class.java, intent).setup()
    }

    private fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
        if (type.isInstance(root) && test(type.cast(root))) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    private fun player(a: Activity) = find(a.window.decorView, DiVideoPlayer::class.java)!!.currentPlayer

    /** Waits until the page's WebView was pointed at [url], then plays the browser for it. */
    private fun browse(a: Activity, url: String) {
        var web: WebView? = null
        assertTrue(idleUntil(60000) { web = find(a.window.decorView, WebView::class.java); web != null && shadowOf(web).lastLoadedUrl == url })
        val view = web!!
        val client = shadowOf(view).webViewClient
        fun request(src: String, accept: String) = client.shouldInterceptRequest(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(src)
            override fun isForMainFrame() = src == url
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf("Accept" to accept, "Referer" to url)
        })
        fun load(src: String) {
            request(src, "text/html")
            val html = try { URL(src).readText() } catch (e: IOException) { "" }
            Regex("<iframe src=\"([^\"]+)\"").findAll(html).forEach { load(URL(URL(src), it.groupValues[1]).toString()) }
            Regex("<video[^>]* src=\"([^\"]+)\"").findAll(html).forEach { request(URL(URL(src), it.groupValues[1]).toString(), "*/*") }
        }
        load(url)
        shadowOf(view).webChromeClient?.onProgressChanged(view, 100)
    }

    /** The shown view whose text is exactly [text] (a dialog button, not the message around it). */
    private fun button(text: String): View? = android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        .firstNotNullOfOrNull { root -> find(root, android.widget.TextView::class.java) { it.isShown && it.text.toString() == text } }

    /** Waits until the player prepared [url]; confirms the mobile-data warning as a person would. */
    private fun awaitPlaying(a: Activity, url: String) {
        val playing = idleUntil(60000) {
            button("继续播放")?.performClick()
            player(a).playUrl == url && player(a).prepared
        }
        assertTrue("player at ${player(a).playUrl} prepared=${player(a).prepared}; screen ${AppDriver.texts()}", playing)
    }

    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun episodePagePlaysTheVideoAddressFoundInThePage() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        assertTrue(player(a).titleTextView.text.contains(title))
        // An address that plays longer than three minutes is kept for the next viewer.
        assertTrue(idleUntil { AppDriver.server.data().getAsJsonObject("playCache").get("/anime/1/1")?.asString == "/media/1-1.m3u8" })
    }

    @Test
    fun historyKeepsThePositionAndTheNextOpenResumesThere() {
        login()
        val controller = openEpisode()
        browse(controller.get(), page(1))
        awaitPlaying(controller.get(), video(1))
        idleFor(Duration.ofSeconds(90))
        controller.pause()
        val key = title.replace(Regex("\\s"), "")
        assertTrue(idleUntil { Utils.getDaoSession().watchRecordDao.load(key) != null })
        val record = Utils.getDaoSession().watchRecordDao.load(key)
        assertEquals(page(1), record.episodeLink)
        assertTrue(record.progress >= 90000)
        val history = AppDriver.server.data().getAsJsonArray("history").map { it.asJsonObject }
        assertEquals(page(1), history.single().get("latestPlayUrl").asString)
        controller.stop().destroy()

        // The address is cached now, so the page plays it without parsing.
        val again = openEpisode().get()
        awaitPlaying(again, video(1))
        assertEquals("正在跳到上次观看位置!", toast())
        assertTrue(player(again).currentPositionWhenPlaying >= record.progress)
    }

    @Test
    fun danmakuOfTheEpisodeShowAndASentOneIsStored() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val seeded = AppDriver.server.data().getAsJsonArray("danmaku")[0].asJsonObject.get("content").asString
        // Animation frames run on the clock, so a crossing danmaku stays on screen for its 8 s.
        ShadowChoreographer.setPaused(true)
        val at = AppDriver.server.data().getAsJsonArray("danmaku")[0].asJsonObject.get("time").asLong
        idleFor(Duration.ofMillis(at - 5000 - player(a).currentPositionWhenPlaying))
        assertTrue(idleUntil(30000) { idleFor(Duration.ofSeconds(1)); shows(seeded) })
        tap("点我发弹幕")
        var input: EditText? = null
        assertTrue(idleUntil { input = android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
            .firstNotNullOfOrNull { find(it, EditText::class.java) { e -> e.isShown } }; input != null })
        input!!.setText("这集作画真好")
        find(input!!.rootView, android.widget.TextView::class.java) { it.text.toString() == "发送" }!!.performClick()
        idleFor(Duration.ofSeconds(2))
        assertTrue(idleUntil {
            AppDriver.server.data().getAsJsonArray("danmaku").any { it.asJsonObject.get("content").asString == "这集作画真好" }
        })
        val sent = AppDriver.server.data().getAsJsonArray("danmaku").map { it.asJsonObject }.first { it.get("content").asString == "这集作画真好" }
        assertEquals(title, sent.get("title").asString)
        assertEquals("第01集", sent.get("number").asString)
        assertTrue(shows("这集作画真好"))
    }

    @Test
    fun theEndOfAnEpisodeOffersTheNextOne() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        idleFor(Duration.ofMinutes(25))
        assertTrue(idleUntil { shows("下一集") })
        tap("下一集")
        browse(a, page(2))
        awaitPlaying(a, video(2))
    }

    @Test
    fun castSendsTheVideoToTheTvThenPauseAndSeek() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        player(a).tvButton.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ScreeningActivity::class.java.name, intent.component!!.className)
        // The cast screen binds the UPnP service; Robolectric hands over the binder it is given.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(ClingUpnpService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ClingUpnpService::class.java), service.onBind(null))
        val cast = Robolectric.buildActivity(ScreeningActivity::class.java, intent).setup().get()
        val tv = TvRenderer.get()
        val tvName = tv.device.details.friendlyName
        assertTrue(idleUntil { shows(tvName) })
        tap(tvName)
        tap("播放")
        assertTrue(idleUntil { tv.commands.contains("SetAVTransportURI " + video(1)) && tv.commands.last() == "Play" })
        assertEquals(1, AppDriver.server.data().getAsJsonArray("castStarts").size())
        tap("暂停")
        assertTrue(idleUntil { tv.commands.last() == "Pause" })
        val bar = cast.findViewById<SeekBar>(R.id.seekbar_progress)!!
        bar.progress = 90
        cast.onStopTrackingTouch(bar)
        assertTrue(idleUntil { tv.commands.last() == "Seek 00:01:30" })
    }

    @Test
    fun floatingWindowOpensFromTheMenuAndCloses() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        // The person allows the app to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true)
        player(a).moreButton.performClick()
        assertTrue(idleUntil { shows("小窗播放") })
        tap("小窗播放")
        assertTrue(idleUntil { FloatWindow.get() != null })
        assertTrue(a.isFinishing)
        val floating = android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { find(it, FloatingPlayer::class.java) }
        assertTrue(idleUntil { floating.currentPlayer.isInPlayingState })
        floating.moreButton.performClick()
        assertNull(FloatWindow.get())
    }

    @Test
    fun aPageWithoutVideoAsksForAnotherLine() {
        AppDriver.server.data().getAsJsonArray("offlineEpisodes").add("1/1")
        val a = openEpisode().get()
        browse(a, page(1))
        idleFor(Duration.ofSeconds(5))
        assertTrue(idleUntil { shows("解析好像失败啦，换个线路试试吧...") })
        assertNull(player(a).playUrl)
    }

    @Test
    fun aCachedAddressThatFailsIsReplacedByParsingThePage() {
        val stale = "/media/1-1.m3u8?token=expired"
        AppDriver.server.data().getAsJsonObject("playCache").addProperty("/anime/1/1", stale)
        ShadowMediaPlayer.addException(DataSource.toDataSource(origin + stale), IOException("403"))
        val a = openEpisode().get()
        assertTrue(idleUntil { button("继续播放")?.performClick(); toast() == "免解析播放失败, 正在尝试重新解析视频!" })
        browse(a, page(1))
        awaitPlaying(a, video(1))
    }

    @Test
    fun introIsSkipped() {
        Utils.getDaoSession().jumpVideoDao.insertOrReplace(JumpVideo(title, 90000, 0))
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        assertEquals("正在跳过片头:90秒!", toast())
        assertTrue(player(a).currentPositionWhenPlaying >= 90000)
    }
}
