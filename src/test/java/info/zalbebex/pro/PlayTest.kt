package info.zalbebex.pro

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaPlayer
import android.content.ComponentName
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qmuiteam.qmui.widget.tab.QMUITabView
import android.view.animation.AlphaAnimation
import info.zalbebex.pro.AppDriver.awaitPlaying
import info.zalbebex.pro.AppDriver.browse
import info.zalbebex.pro.AppDriver.button
import info.zalbebex.pro.AppDriver.find
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.player
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.AnimeDetailActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.NativePlayerActivity
import info.zalbebex.pro.ui.activity.PlayDetailActivity
import info.zalbebex.pro.ui.activity.web.PlayerActivity
import info.zalbebex.pro.ui.activity.web.WebActivity
import info.zalbebex.pro.ui.activity.web.WebPlayActivity
import info.zalbebex.pro.ui.view.floatUtil.FloatWindow
import info.zalbebex.pro.ui.view.floatUtil.FloatingPlayer
import info.zalbebex.pro.util.JsInterface
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.androidupnp.service.ClingUpnpService
import info.zalbebex.pro.util.androidupnp.ui.ScreeningActivity
import info.zalbebex.pro.util.cache.SettingCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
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

    @After
    fun close() = AppDriver.closeAll()

    @Before
    fun setUp() {
        AppDriver.server.reset()
        SettingCache.setVideoCore(0)
        // The app's database session outlives a test; each test starts with no local records.
        Utils.getDaoSession().watchRecordDao.deleteAll()
        Utils.getDaoSession().jumpVideoDao.deleteAll()
        // The send dialog's colour and position are the app's static choice; each test starts white and scrolling.
        DanmuConfig.disabledValue = -1
        DanmuConfig.enabledValue = 1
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
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        val detailIntent = android.content.Intent(main, AnimeDetailActivity::class.java)
            .putExtra("title", title).putExtra("link", "$origin/anime/1")
        val detail = AppDriver.open(Robolectric.buildActivity(AnimeDetailActivity::class.java, detailIntent))
        val name = String.format("第%02d集", n)
        assertTrue(idleUntil { shows(name) })
        tap(name)
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(PlayDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PlayDetailActivity::class.java, intent).also { AppDriver.open(it) }
    }

    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /** Chooses [item] in the player's more menu; returns the screen that it started. */
    private fun menu(a: Activity, item: String): Intent {
        player(a).moreButton.performClick()
        assertTrue(idleUntil { button(item) != null })
        tap(item)
        return shadowOf(a).nextStartedActivity
    }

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

    /** The send dialog opened by "点我发弹幕" under the player: its text field. */
    private fun openDanmakuInput(): EditText {
        tap("点我发弹幕")
        var input: EditText? = null
        assertTrue(idleUntil { input = android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
            .firstNotNullOfOrNull { find(it, EditText::class.java) { e -> e.isShown } }; input != null })
        return input!!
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
        val input = openDanmakuInput()
        input.setText("这集作画真好")
        find(input.rootView, android.widget.TextView::class.java) { it.text.toString() == "发送" }!!.performClick()
        idleFor(Duration.ofSeconds(2))
        assertTrue(idleUntil {
            AppDriver.server.data().getAsJsonArray("danmaku").any { it.asJsonObject.get("content").asString == "这集作画真好" }
        })
        val sent = AppDriver.server.data().getAsJsonArray("danmaku").map { it.asJsonObject }.first { it.get("content").asString == "这集作画真好" }
        assertEquals(title, sent.get("title").asString)
        assertEquals("第01集", sent.get("number").asString)
        assertTrue(shows("这集作画真好"))
        // The danmaku switch under the player hides them.
        a.findViewById<View>(R.id.iv_danmu)!!.performClick()
        assertTrue(idleUntil { !shows("这集作画真好") })
    }

    @Test
    fun aLifetimeMembersDanmakuKeepsTheColourAndPositionChosenInTheSendDialog() {
        login("lifetime@example.com")
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val input = openDanmakuInput()
        val dialog = input.rootView
        // The third colour of the palette (green), then the position selector and its "顶部" option.
        val colours = dialog.findViewById<RecyclerView>(R.id.rv_color)!!
        assertTrue(idleUntil { colours.childCount > 2 })
        colours.getChildAt(2).performClick()
        dialog.findViewById<View>(R.id.ll_type_select)!!.performClick()
        idleFor(Duration.ofSeconds(1))
        val top = dialog.findViewById<ViewGroup>(R.id.ll_type1)!!
        assertEquals("顶部", (top.getChildAt(1) as TextView).text.toString())
        top.performClick()
        input.setText("绿色顶部弹幕")
        find(dialog, TextView::class.java) { it.text.toString() == "发送" }!!.performClick()
        idleFor(Duration.ofSeconds(2))
        assertTrue(idleUntil { AppDriver.server.data().getAsJsonArray("danmaku").any { it.asJsonObject.get("content").asString == "绿色顶部弹幕" } })
        val sent = AppDriver.server.data().getAsJsonArray("danmaku").map { it.asJsonObject }.first { it.get("content").asString == "绿色顶部弹幕" }
        assertEquals(0x00FF00, sent.get("color").asInt)
        assertEquals(5, sent.get("type").asInt)
        // Drawn at once in that colour.
        val shown = find(a.window.decorView, TextView::class.java) { it.text.toString() == "绿色顶部弹幕" }!!
        assertEquals(0xFF00FF00.toInt(), shown.currentTextColor)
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
    fun aLineOnlyLookedAtInTheEpisodePanelLeavesTheNextEpisodeOnThePlayingLine() {
        // The anime's saved detail has a second line listing the episodes backwards.
        val url = "$origin/anime/1"
        val detail = com.google.gson.JsonParser.parseString(URL("$origin/cacheDetail?detailUrl=" + Uri.encode(url)).readText()).asJsonObject.getAsJsonObject("detail")
        val backwards = com.google.gson.JsonArray().apply { detail.getAsJsonArray("episodes")[0].asJsonArray.reversed().forEach { add(it) } }
        detail.getAsJsonArray("episodes").add(backwards)
        detail.getAsJsonArray("lines").add("线路2")
        AppDriver.server.data().getAsJsonObject("detailCache").addProperty(url, detail.toString())
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        // In full screen the episode panel opens, line 2 is tapped to look at it, and back closes the panel.
        player(a).fullscreenButton.performClick()
        assertTrue(idleUntil { player(a).findViewById<View>(R.id.tv_switch)?.isShown == true })
        player(a).findViewById<View>(R.id.tv_switch)!!.performClick()
        // Each line fills the panel's width: the list of lines is swiped to the second.
        assertTrue(idleUntil { button("线路1") != null })
        (button("线路1")!!.parent.parent as RecyclerView).scrollToPosition(1)
        assertTrue(idleUntil { button("线路2") != null })
        (button("线路2")!!.parent as View).performClick()
        a.onBackPressed()
        idleFor(Duration.ofMinutes(25))
        assertTrue(idleUntil { shows("下一集") })
        tap("下一集")
        browse(a, page(2))
        awaitPlaying(a, video(2))
    }

    /** From the playing page [a]: the cast screen, the stand-in TV chosen and 播放 tapped. */
    private fun castToTheTv(a: Activity): Pair<ScreeningActivity, TvRenderer> {
        val cast = openCast(a)
        val tv = TvRenderer.get()
        val tvName = tv.device.details.friendlyName
        assertTrue(idleUntil { shows(tvName) })
        tap(tvName)
        tap("播放")
        assertTrue(idleUntil { tv.commands.contains("SetAVTransportURI " + video(1)) && tv.commands.last() == "Play" })
        return cast to tv
    }

    /** The cast screen opened from the TV button of the playing page [a]. */
    private fun openCast(a: Activity): ScreeningActivity {
        player(a).tvButton.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ScreeningActivity::class.java.name, intent.component!!.className)
        // The cast screen binds the UPnP service; Robolectric hands over the binder it is given.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(ClingUpnpService::class.java)
        // As on a device, unbinding calls no onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ClingUpnpService::class.java), service.onBind(null))
        return AppDriver.open(Robolectric.buildActivity(ScreeningActivity::class.java, intent))
    }

    @Test
    fun pullingTheCastScreensListDownListsTheFoundTvsAgainAndOneOfThemCasts() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val cast = openCast(a)
        val tv = TvRenderer.get()
        assertTrue(idleUntil { shows(tv.device.details.friendlyName) })
        // A pull calls the list's refresh listener; it lists the renderers found so far, with no new search.
        val refresh = cast.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(!refresh.isRefreshing && cast.findViewById<View>(R.id.recyclerView)!!.isEnabled)
        assertTrue(idleUntil { shows(tv.device.details.friendlyName) })
        assertEquals(1, AppDriver.texts().count { it == tv.device.details.friendlyName })
        tap(tv.device.details.friendlyName)
        tap("播放")
        assertTrue(idleUntil { tv.commands.contains("SetAVTransportURI " + video(1)) && tv.commands.last() == "Play" })
    }

    @Test
    fun castSendsTheVideoToTheTvThenPauseAndSeek() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val (cast, tv) = castToTheTv(a)
        assertEquals(1, AppDriver.server.data().getAsJsonArray("castStarts").size())
        // The TV's state comes back as an event; playing shows a toast.
        assertTrue(idleUntil { ShadowToast.showedToast("正在投放") })
        tap("暂停")
        assertTrue(idleUntil { tv.commands.last() == "Pause" })
        val bar = cast.findViewById<SeekBar>(R.id.seekbar_progress)!!
        bar.progress = 90
        cast.onStopTrackingTouch(bar)
        assertTrue(idleUntil { tv.commands.last() == "Seek 00:01:30" })
    }

    @Test
    fun theCastScreensNextEpisodeIsCastOnAndVolumeMuteAndStopReachTheTv() {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val (cast, tv) = castToTheTv(a)
        val volume = cast.findViewById<SeekBar>(R.id.seekbar_volume)!!
        volume.progress = 40
        cast.onStopTrackingTouch(volume)
        assertTrue(idleUntil { tv.commands.last() == "SetVolume 40" })
        cast.findViewById<View>(R.id.sw_mute)!!.performClick()
        assertTrue(idleUntil { tv.commands.last() == "SetMute true" })
        // 下一集 on the cast screen: the play page plays the next episode and casts it on.
        cast.findViewById<View>(R.id.bt_next)!!.performClick()
        browse(a, page(2))
        awaitPlaying(a, video(2))
        assertTrue(idleUntil { tv.commands.contains("SetAVTransportURI " + video(2)) && tv.commands.last() == "Play" })
        tap("停止")
        assertTrue(idleUntil { tv.commands.last() == "Stop" })
    }

    @Test
    fun theCastScreenCopiesTheWebCastLinkAndTheTvAppAddressAndExplainsFailures() {
        login()
        val uid = AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == "vip@example.com" }.get("uid").asString
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val (cast, _) = castToTheTv(a)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        cast.findViewById<View>(R.id.iv_copy)!!.performClick()
        assertTrue(idleUntil { button("复制链接") != null })
        tap("复制链接")
        assertEquals(Constants.appIdTwo + "/player.html?" + uid, clipboard.primaryClip!!.getItemAt(0).text.toString())
        tap("电视专用版本下载")
        assertEquals(Constants.appIdTwo + "?tv", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(Constants.appIdTwo + "?tv", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        cast.findViewById<View>(R.id.tv_hint)!!.performClick()
        assertTrue(idleUntil { button("投屏失败解决方法") != null })
    }

    @Test
    fun thePlayPagesDetailTabShowsTheIntroAndCollectsTheAnime() {
        login()
        val a = openEpisode().get()
        val intro = anime.get("intro").asString
        assertTrue(idleUntil { find(a.window.decorView, TextView::class.java) { it.isShown && it.text.toString().contains(intro) } != null })
        var collect: View? = null
        assertTrue(idleUntil { collect = find(a.window.decorView, TextView::class.java) { it.isShown && it.text.toString() == "收藏" }; collect != null })
        // The server's answer to "is it collected" is shown (in white) before the tap, so it can't land after it.
        assertTrue(idleUntil { (collect as TextView).currentTextColor == a.getColor(R.color.white) })
        while (!collect!!.isClickable) collect = collect!!.parent as View
        collect!!.performClick()
        assertTrue(idleUntil { AppDriver.server.data().getAsJsonArray("collections").any { it.asJsonObject.get("title").asString == title } })
        assertTrue(idleUntil { find(a.window.decorView, TextView::class.java) { it.isShown && it.text.toString() == "已收藏" } != null })
    }

    /** A member's play page, played for [played], then 小窗播放 from its menu: the floating player. */
    private fun openFloatingWindow(played: Duration = Duration.ZERO): FloatingPlayer {
        login()
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        idleFor(played)
        // The person allows the app to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true)
        player(a).moreButton.performClick()
        assertTrue(idleUntil { shows("小窗播放") })
        tap("小窗播放")
        assertTrue(idleUntil { FloatWindow.get() != null })
        assertTrue(a.isFinishing)
        return android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { find(it, FloatingPlayer::class.java) }
    }

    @Test
    fun floatingWindowOpensFromTheMenuAndCloses() {
        val floating = openFloatingWindow()
        assertTrue(idleUntil { floating.currentPlayer.isInPlayingState })
        floating.moreButton.performClick()
        assertNull(FloatWindow.get())
    }

    @Test
    fun theFloatingWindowFollowsAFingerDragged() {
        val floating = openFloatingWindow()
        val before = (floating.rootView.layoutParams as WindowManager.LayoutParams).y
        fun touch(action: Int, y: Float) = android.view.MotionEvent.obtain(0, 0, action, 50f, y, 0).also { floating.rootView.dispatchTouchEvent(it) }
        touch(android.view.MotionEvent.ACTION_DOWN, 50f)
        touch(android.view.MotionEvent.ACTION_MOVE, 100f)
        touch(android.view.MotionEvent.ACTION_MOVE, 150f)
        touch(android.view.MotionEvent.ACTION_UP, 150f)
        idleFor(Duration.ofSeconds(1))
        assertEquals(before + 100, (floating.rootView.layoutParams as WindowManager.LayoutParams).y)
    }

    @Test
    fun theFloatingWindowReleasedPastTheMiddleSnapsToTheNearerEdge() = releasePastTheMiddle(openFloatingWindow())

    @Test
    fun theFloatingWindowSnapsToTheEdgeOfTheScreenTurnedSinceItOpened() {
        val floating = openFloatingWindow()
        RuntimeEnvironment.setQualifiers("+land")
        releasePastTheMiddle(floating)
    }

    /** Dragged past the screen's middle and let go: the window snaps to the right edge. */
    private fun releasePastTheMiddle(floating: FloatingPlayer) {
        val params = floating.rootView.layoutParams as WindowManager.LayoutParams
        // Made a third of the screen wide first (as a pinch does), so that it has room to move sideways.
        val screen = floating.resources.displayMetrics.widthPixels
        params.width = screen / 3
        floating.context.getSystemService(WindowManager::class.java)!!.updateViewLayout(floating.rootView, params)
        idleFor(Duration.ofSeconds(1))
        val start = params.x
        fun touch(action: Int, x: Float) = android.view.MotionEvent.obtain(0, 0, action, x, 50f, 0).also { floating.rootView.dispatchTouchEvent(it) }
        touch(android.view.MotionEvent.ACTION_DOWN, 10f)
        touch(android.view.MotionEvent.ACTION_MOVE, 10f + screen / 2)
        assertEquals(start + screen / 2, params.x)
        touch(android.view.MotionEvent.ACTION_UP, 10f + screen / 2)
        idleFor(Duration.ofSeconds(1))
        assertEquals(screen - floating.width, params.x)
    }

    @Test
    fun theFloatingWindowSeeksByTheStepAndGoesBackToTheFullPlayer() {
        val floating = openFloatingWindow(Duration.ofSeconds(60))
        assertTrue(idleUntil { floating.currentPlayer.isInPlayingState && floating.currentPositionWhenPlaying >= 60000 })
        val step = floating.seekStepSeconds * 1000L
        val at = floating.currentPositionWhenPlaying
        floating.forwardText.performClick()
        assertTrue(idleUntil { floating.currentPositionWhenPlaying >= at + step })
        floating.rewindText.performClick()
        assertTrue(idleUntil { floating.currentPositionWhenPlaying < at + step })
        // Its full-screen button opens the play page of the same episode again.
        floating.backButton.performClick()
        val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayDetailActivity::class.java.name, back.component!!.className)
        assertEquals(page(1), back.getStringExtra("link"))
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
    fun anotherLineOfTheEpisodePagePlaysWhenChosen() {
        val second = video(1) + "?line=2"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0))
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        // The app's script reads the names of the page's lines (#playroad) into its bridge.
        val web = find(a.window.decorView, WebView::class.java)!!
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("didi_control.getLines"))
        val html = URL(page(1)).readText()
        val names = Regex(">(线路\\d)</a>").findAll(html).joinToString("") { it.groupValues[1] + "," }
        (shadowOf(web).getJavascriptInterface("didi_control") as JsInterface).getLines(names)
        assertTrue(idleUntil { shows("线路2") })
        tap("线路2")
        // The app clicks that line on the page, which puts the line's player into the frame.
        val frame = Regex("data-src=\"([^\"]+)\">线路2<").find(html)!!.groupValues[1]
        browse(a, page(1), URL(URL(page(1)), frame).toString())
        awaitPlaying(a, second)
    }

    @Test
    fun choosingAnotherEpisodeLineFadesTheEpisodeListIn() {
        // The anime's saved detail has a second line listing the same episodes.
        val url = "$origin/anime/1"
        val detail = com.google.gson.JsonParser.parseString(URL("$origin/cacheDetail?detailUrl=" + Uri.encode(url)).readText()).asJsonObject.getAsJsonObject("detail")
        detail.getAsJsonArray("episodes").add(detail.getAsJsonArray("episodes")[0].deepCopy())
        detail.getAsJsonArray("lines").add("线路2")
        AppDriver.server.data().getAsJsonObject("detailCache").addProperty(url, detail.toString())
        val a = openEpisode().get()
        fun tabs() = (a.findViewById<ViewGroup>(R.id.tabSegment)?.getChildAt(0) as? ViewGroup)
            ?.let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<QMUITabView>() }.orEmpty()
        assertTrue(idleUntil { tabs().size == 2 && tabs()[0].isShown })
        val list = find(a.window.decorView, RecyclerView::class.java) { it.id == R.id.rv_episode }!!
        assertTrue(shadowOf(list).animations.isEmpty())
        // A tap on the second tab (the tab reads taps through its gesture detector).
        val tab = tabs()[1]
        val now = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            tab.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, tab.width / 2f, tab.height / 2f, 0))
        }
        // The list got the 800 ms fade-in (Robolectric records the view animations started).
        assertTrue(idleUntil { shadowOf(list).animations.lastOrNull() is AlphaAnimation })
        assertEquals(800L, shadowOf(list).animations.last().duration)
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
    fun theIntroLengthSetOnThePlayerIsSkippedInTheNextEpisode() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        player(a).findViewById<View>(R.id.tv_jump_setting)!!.performClick()
        assertTrue(idleUntil { button("保存") != null })
        button("保存")!!.rootView.findViewById<SeekBar>(R.id.seekbar_start)!!.progress = 90
        assertTrue(shows("90秒"))
        tap("保存")
        assertEquals(90000L, Utils.getDaoSession().jumpVideoDao.load(title).start)
        val next = openEpisode(3).get()
        browse(next, page(3))
        awaitPlaying(next, video(3))
        assertEquals("正在跳过片头:90秒!", toast())
        assertTrue(player(next).currentPositionWhenPlaying >= 90000)
    }

    @Test
    fun theMoreMenuPlaysInTheSystemPlayerOpensTheBrowserAndShares() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val system = menu(a, "第三方播放器")
        assertEquals(Intent.ACTION_CHOOSER, system.action)
        val view = system.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(video(1), view.dataString)
        assertEquals("video/*", view.type)
        val browser = menu(a, "浏览器打开")
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(page(1), browser.dataString)
        player(a).moreButton.performClick()
        tap("分享动漫")
        assertTrue(idleUntil { shows("系统分享") })
        tap("系统分享")
        val share = shadowOf(a).nextStartedActivity
        val text = (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: share).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(title) && text.contains(anime.get("intro").asString))
    }

    /** The intent of the play page's 网页播放 menu item, taken while episode 1 plays; the play page is then closed. */
    private fun webPlayerIntent(): Intent {
        val controller = openEpisode()
        val a = controller.get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val intent = menu(a, "网页播放")
        controller.pause().stop().destroy()
        return intent
    }

    @Test
    fun theWebPlayerFromTheMenuAsksHowToPlayThePagesVideoAndSwitchesEpisodes() {
        val intent = webPlayerIntent()
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val webController = Robolectric.buildActivity(PlayerActivity::class.java, intent)
        val web = AppDriver.open(webController)
        webController.windowFocusChanged(true)
        val view = web.findViewById<WebView>(R.id.webview)
        assertEquals(page(1), shadowOf(view).lastLoadedUrl)
        // The page's player loads its video; with the default "ask" the web player asks.
        shadowOf(view).webViewClient.onLoadResource(view, video(1))
        assertTrue(idleUntil { button("播放") != null })
        button("播放")!!.performClick()
        val native = shadowOf(web).nextStartedActivity
        assertEquals(NativePlayerActivity::class.java.name, native.component!!.className)
        assertEquals(video(1), native.getStringExtra("url"))
        // Its menu lists the episodes; another one is looked up on the server and its page opened.
        web.findViewById<View>(R.id.iv_menu)!!.performClick()
        assertTrue(idleUntil { button("第02集") != null })
        button("第02集")!!.performClick()
        assertTrue(idleUntil { shadowOf(view).lastLoadedUrl == page(2) })
        // The page's script reports its player frame: kept on the server as the play record, then loaded.
        val frame = "$origin/player?url=" + video(2)
        (shadowOf(view).getJavascriptInterface("didi_control") as JsInterface).catchIframe(frame)
        assertTrue(idleUntil { shadowOf(view).lastLoadedUrl == frame && AppDriver.server.data().getAsJsonArray("plays").size() == 1 })
        val record = AppDriver.server.data().getAsJsonArray("plays")[0].asJsonObject
        assertEquals(listOf(page(2), title, frame), listOf("url", "name", "playLink").map { record.get(it).asString })
        // Its back icon closes this page alone.
        web.findViewById<View>(R.id.iv_back)!!.performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun theWebPlayerCancelsAPageWhoseCertificateIsInvalid() {
        val web = AppDriver.open(Robolectric.buildActivity(PlayerActivity::class.java, webPlayerIntent()))
        val view = web.findViewById<WebView>(R.id.webview)
        // The WebView reports that the page's certificate is not trusted; the load waits for the answer.
        var answer = ""
        val handler = object : SslErrorHandler() {
            override fun cancel() { answer = "cancel" }
            override fun proceed() { answer = "proceed" }
        }
        shadowOf(view).webViewClient.onReceivedSslError(view, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, page(1)))
        assertTrue(idleUntil(3000) { answer.isNotEmpty() })
        assertEquals("cancel", answer)
    }

    @Test
    fun theFullScreenWebPageFromTheMenuLoadsThePageBeingPlayed() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val intent = menu(a, "网页全屏播放")
        assertEquals(WebPlayActivity::class.java.name, intent.component!!.className)
        val web = AppDriver.open(Robolectric.buildActivity(WebPlayActivity::class.java, intent))
        assertTrue(idleUntil { shadowOf(find(web.window.decorView, WebView::class.java)).lastLoadedUrl == page(1) })
        assertTrue(web.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    /** On a taller screen, where the more menu shows all of its items. */
    @Test
    @Config(qualifiers = "h900dp")
    fun theResourcePageFromTheMenuCopiesTheExtractionCode() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        val intent = menu(a, "网盘资源")
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = AppDriver.open(Robolectric.buildActivity(WebActivity::class.java, intent))
        val view = web.findViewById<WebView>(R.id.webview)
        val url = shadowOf(view).lastLoadedUrl
        assertTrue(url.startsWith("$origin/pan?kw="))
        // Robolectric's WebView runs no script: the page's script (the first code on the page,
        // without its closing parenthesis) is played here through the page's bridge.
        shadowOf(view).webChromeClient!!.onProgressChanged(view, 100)
        val code = Regex("res_links_pswd\">([^<]*)").find(URL(url).readText())!!.groupValues[1].replace(")", "")
        assertEquals(AppDriver.server.data().getAsJsonArray("panResources")[0].asJsonObject.get("password").asString, code)
        (shadowOf(view).getJavascriptInterface("didi_control") as JsInterface).password(code)
        assertEquals("提取码: $code 已复制", toast())
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aVideoThatThePageLoadsItselfPlays() {
        val a = openEpisode().get()
        var web: WebView? = null
        assertTrue(idleUntil { web = find(a.window.decorView, WebView::class.java); web != null && shadowOf(web).lastLoadedUrl == page(1) })
        // The page's own player loads the video, with no request that the parse rules catch.
        shadowOf(web).webViewClient.onLoadResource(web, video(1))
        awaitPlaying(a, video(1))
    }

    @Test
    fun aBrokenSegmentIsSkippedAndTheVideoPlaysOn() {
        val info = ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0)
        info.scheduleErrorAtOffset(5 * 60 * 1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video(1)), info)
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        idleFor(Duration.ofMinutes(5))
        assertTrue(idleUntil { toast() == "遇到广告或错误片段，正在尝试自动跳过!" })
        assertTrue(idleUntil { player(a).isInPlayingState && player(a).currentPositionWhenPlaying >= 5 * 60 * 1000 + 16000 })
    }

    @Test
    fun inFullScreenThePlayersOwnButtonOpensTheDanmakuInput() {
        val a = openEpisode().get()
        browse(a, page(1))
        awaitPlaying(a, video(1))
        player(a).fullscreenButton.performClick()
        val full = player(a)
        assertTrue(full.isIfCurrentIsFullscreen)
        find(full, TextView::class.java) { it.text == "发弹幕" && it.visibility == View.VISIBLE }!!.performClick()
        assertTrue(idleUntil { android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
            .any { find(it, EditText::class.java) { e -> e.isShown } != null } })
    }

    @Test
    fun aVideoInSeveralQualitiesSwitchesToTheChosenOneWhereItWas() {
        val variant = "$origin/media/1-2-720p.m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(variant), ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0))
        val a = openEpisode(2).get()
        browse(a, page(2))
        awaitPlaying(a, video(2))
        assertTrue(idleUntil { shows("清晰度: 自动") })
        idleFor(Duration.ofSeconds(60))
        tap("清晰度: 自动")
        assertTrue(idleUntil { shows("1080P") && shows("720P") })
        tap("720P")
        awaitPlaying(a, variant)
        assertTrue("screen ${AppDriver.texts()}", idleUntil { shows("清晰度:720P") })
        assertTrue(idleUntil { player(a).currentPositionWhenPlaying >= 60000 })
    }

    @Test
    fun anAdForAShortVideoThatDoesNotFillSavesNothing() {
        login()
        val user = AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == "vip@example.com" }
        val score = user.get("score").asInt
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("看看") })
        tap("看看")
        val tool = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }.first { it.get("type").asString == "video" }
        assertTrue(idleUntil { shows(tool.get("title").asString) })
        tap(tool.get("title").asString)
        val feed = AppDriver.open(Robolectric.buildActivity(info.zalbebex.pro.ui.activity.ShortVideoHomeActivity::class.java, shadowOf(main).nextStartedActivity))
        var download: View? = null
        assertTrue(idleUntil { download = find(feed.window.decorView, View::class.java) { it.id == R.id.btn_download && it.isShown }; download != null })
        download!!.performClick()
        assertTrue(idleUntil { shows("观看广告免费下载") })
        tap("观看广告免费下载")
        // The ad stand-in answers no fill.
        assertTrue(idleUntil { toast() == "视频拉取失败, 请稍后重试" })
        idleFor(Duration.ofSeconds(5))
        assertEquals(score, user.get("score").asInt)
        val downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)!!
        assertEquals(0, downloads.query(DownloadManager.Query()).use { it.count })
    }
}
