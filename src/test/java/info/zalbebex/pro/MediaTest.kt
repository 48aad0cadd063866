package info.zalbebex.pro

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.mvp.model.entity.Episode
import info.zalbebex.pro.ui.activity.ComicsReadActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.adapter.ComicsReaderAdapter
import info.zalbebex.pro.ui.adapter.VideoPagerAdapter
import androidx.viewpager2.widget.ViewPager2
import info.zalbebex.pro.util.ComicDownloadManager
import info.zalbebex.pro.util.ComicDownloadService
import info.zalbebex.pro.util.cache.ComicSettingCache
import info.zalbebex.pro.util.cache.ShortTvCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The comic reader and its downloads, and the tool screens, each reached from the main screen. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    private fun comic(i: Int) = AppDriver.server.data().getAsJsonArray("fanqieComics")[i].asJsonObject

    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(idleUntil { shows("漫画") })
        return main
    }

    /** Starts the activity that [from] started last. */
    private fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Main screen → comic tab → 推荐 → the comic → its detail → chapter 1 in the reader. */
    private fun openReader(comic: Int): ComicsReadActivity {
        val main = main()
        tap("漫画")
        assertTrue(idleUntil { shows("推荐") })
        tap("推荐")
        val title = comic(comic).get("title").asString
        assertTrue(idleUntil { shows(title) })
        tap(title)
        val detail = follow(main)
        assertTrue(idleUntil { shows("第1话") })
        tap("第1话")
        return follow(detail) as ComicsReadActivity
    }

    private fun rows(reader: ComicsReadActivity): List<Episode> = (list(reader).adapter as ComicsReaderAdapter).data

    private fun list(reader: ComicsReadActivity) = reader.findViewById<RecyclerView>(R.id.recyclerView)!!

    /** Scrolls the reader to its end, as reading on does. */
    private fun readToEnd(reader: ComicsReadActivity) {
        list(reader).scrollBy(0, 100000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The shown view whose text is [text] (first found, in window order). */
    private fun viewWithText(text: String): View? {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.reversed().firstNotNullOfOrNull { find(it) }
    }

    /** Clicks the view of the top window whose text is exactly [text]. */
    private fun press(text: String) {
        viewWithText(text)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun readAComicChapterAndReadOnIntoTheNext() {
        val reader = openReader(0)
        val pages = comic(0).get("pages").asInt
        assertTrue(idleUntil { rows(reader).any { it.name == "第1话 $pages/$pages" } })
        assertTrue(rows(reader).count { it.link != null } == pages)
        readToEnd(reader)
        assertTrue(idleUntil { rows(reader).any { it.name == "第2话 1/$pages" } })
        assertEquals(2 * pages, rows(reader).count { it.link != null })
    }

    @Test
    fun readerModeChosenAndRememberedIsKeptOnTheNextOpen() {
        val reader = openReader(0)
        assertTrue(idleUntil { rows(reader).isNotEmpty() })
        tap("设置")
        tap("左右翻页")
        tap("设置")
        tap("记住阅读模式")
        assertEquals(1, ComicSettingCache.getComicSetting().readMode)
        val again = Robolectric.buildActivity(ComicsReadActivity::class.java, reader.intent).setup().get()
        assertEquals(RecyclerView.HORIZONTAL, (list(again).layoutManager as LinearLayoutManager).orientation)
    }

    /** Long-presses [chapter] in the reader's catalog and returns the service start it sends. */
    private fun downloadFromCatalog(reader: ComicsReadActivity, chapter: String): Intent {
        assertTrue(idleUntil { rows(reader).isNotEmpty() })
        tap("目录")
        assertTrue(idleUntil { viewWithText(chapter) != null })
        var item = viewWithText(chapter)!!
        while (!item.isLongClickable) item = item.parent as View
        item.performLongClick()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(idleUntil { shadowOf(app).peekNextStartedService() != null })
        val start = shadowOf(app).nextStartedService
        assertEquals("info.zalbebex.pro.action.START_DOWNLOAD", start.action)
        return start
    }

    @Test
    fun downloadAChapterFromTheCatalogPutsItsPagesOnDisk() {
        val start = downloadFromCatalog(openReader(0), "第2话")
        Robolectric.buildService(ComicDownloadService::class.java, start).create().get().onStartCommand(start, 0, 1)
        val title = comic(0).get("title").asString
        val dir = File(Api.DOWNLOAD_ROOT, "Comics/$title/第2话")
        val pages = comic(0).get("pages").asInt
        assertTrue(idleUntil { (dir.listFiles()?.count { it.length() > 0 } ?: 0) == pages })
    }

    @Test
    fun aCancelledDownloadStopsTheServiceAndNeverCompletes() {
        val start = downloadFromCatalog(openReader(0), "第3话")
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ComicDownloadService::class.java, start).create().get()
        service.onStartCommand(start, 0, 1)
        // The download screen's cancel goes through the manager.
        val manager = ComicDownloadManager.getInstance(app)
        assertEquals(1, manager.activeTasks.count { it.comicId == start.getStringExtra("task_id") })
        manager.stopDownload(start.getStringExtra("task_id"))
        val stop = shadowOf(app).nextStartedService
        assertEquals("info.zalbebex.pro.action.STOP_DOWNLOAD", stop.action)
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        idleUntil(2000) { false }
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == ComicDownloadService.ACTION_DOWNLOAD_COMPLETE })
        assertTrue(manager.activeTasks.none { it.comicId == start.getStringExtra("task_id") })
        assertTrue(manager.finishedTasks.none { it.comicId == start.getStringExtra("task_id") })
    }

    @Test
    fun aChapterThatFailsToLoadRetriesAndTheLastChapterSaysSo() {
        AppDriver.server.data().getAsJsonArray("fanqieComics").map { it.asJsonObject }
            .first { it.has("brokenChapters") }.also { assertEquals(2, it.get("chapters").asInt) }
        val reader = openReader(1)
        assertTrue(idleUntil { rows(reader).any { it.name.startsWith("第1话 1/") } })
        readToEnd(reader)
        assertTrue(idleUntil { rows(reader).last().name == "加载失败, 请点击重试!" })
        comic(1).remove("brokenChapters")
        list(reader).scrollToPosition(rows(reader).size - 1)
        assertTrue(idleUntil { viewWithText("加载失败, 请点击重试!") != null })
        viewWithText("加载失败, 请点击重试!")!!.performClick()
        assertTrue(idleUntil { rows(reader).any { it.name.startsWith("第2话 1/") } })
        assertEquals("已阅读到最后章节!", rows(reader).last().name)
    }

    @Test
    fun randomTextFromTheToolsCopiesWhatItShows() {
        val main = main()
        tap("看看")
        val tool = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }
            .first { it.get("type").asString == "RANDOM_YIYAN" }
        assertTrue(idleUntil { shows(tool.get("title").asString) })
        tap(tool.get("title").asString)
        val screen = follow(main)
        val texts = tool.getAsJsonArray("texts").map { it.asString }
        assertTrue(idleUntil { texts.any { shows(it) } })
        tap("复制")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied in texts)
        assertEquals(copied, screen.findViewById<TextView>(R.id.et_text)!!.text.toString())
    }

    @Test
    fun makeAPictureFromTextAndSaveIt() {
        val main = main()
        tap("看看")
        val tool = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }
            .first { it.get("type").asString == "CREATE_PIC" }
        assertTrue(idleUntil { shows(tool.get("title").asString) })
        tap(tool.get("title").asString)
        val screen = follow(main)
        // The screen makes a first picture from its sample text.
        val picture = screen.findViewById<android.widget.ImageView>(R.id.iv_pic)!!
        assertTrue(idleUntil { picture.drawable != null })
        // The downloaded picture file is what 保存 copies; wait for the new one, not only a new drawable.
        val picFile = screen.javaClass.getDeclaredField("picFile").apply { isAccessible = true }
        val first = picFile.get(screen)
        screen.findViewById<TextView>(R.id.et_search)!!.text = "你好"
        press("生成")
        assertTrue(idleUntil { picFile.get(screen).let { it != null && it != first } })
        press("保存")
        assertTrue(idleUntil {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("保存成功") == true
        })
        val saved = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.removePrefix("保存成功:").toString()
        val made = java.net.URL(java.net.URL(AppDriver.server.url() + "/createPic?mode=0&text=%E4%BD%A0%E5%A5%BD").readText()).readBytes()
        assertTrue(made.contentEquals(File(saved).readBytes()))
    }

    /** Main screen → 看看 → the short-video feed; returns the feed and its first clip's download button. */
    private fun openFeed(): Pair<Activity, View> {
        val main = main()
        tap("看看")
        val tool = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }
            .first { it.get("type").asString == "video" }
        assertTrue(idleUntil { shows(tool.get("title").asString) })
        tap(tool.get("title").asString)
        val feed = follow(main)
        var button: View? = null
        assertTrue(idleUntil {
            button = findView(feed.window.decorView) { it.id == R.id.btn_download && it.isShown }
            button != null
        })
        // The clips of the feed come from the server's clip set.
        val clips = AppDriver.server.data().getAsJsonObject("smallApi").getAsJsonArray("clips").map { it.asString }
        val pager = findView(feed.window.decorView) { it is ViewPager2 && it.adapter is VideoPagerAdapter && it.isShown } as ViewPager2
        assertTrue(clips.any { (pager.adapter as VideoPagerAdapter).containsItem(AppDriver.server.url() + "/media/video?n=$it") })
        return feed to button!!
    }

    @Test
    fun aShortVideoFromTheFeedAsksALoggedOutUserToLogInBeforeDownloading() {
        val (feed, button) = openFeed()
        button.performClick()
        assertTrue(idleUntil { shows("登录后才能下载") })
        tap("去登录")
        assertEquals(LoginActivity::class.java.name, shadowOf(feed).nextStartedActivity.component!!.className)
    }

    @Test
    fun payingPointsForAShortVideoChargesThemOnTheServerAndDownloads() {
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        val user = AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == "vip@example.com" }
        val score = user.get("score").asInt
        val (_, button) = openFeed()
        button.performClick()
        assertTrue(idleUntil { shows("当前积分: $score") })
        tap("消耗20积分下载")
        assertTrue(idleUntil { user.get("score").asInt == score - 20 })
        val downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)!!
        assertTrue(idleUntil { downloads.query(DownloadManager.Query()).use { it.count } == 1 })
    }

    @Test
    fun aShortDramaFromTheGridPlaysInTheSheetAndIsRemembered() {
        val main = main()
        tap("看看")
        assertTrue(idleUntil { shows("短剧") })
        tap("短剧")
        follow(main)
        val dramas = AppDriver.server.data().getAsJsonArray("shortTvs").map { it.asJsonObject }
        var drama: com.google.gson.JsonObject? = null
        assertTrue(idleUntil { drama = dramas.firstOrNull { shows(it.get("title").asString) }; drama != null })
        tap(drama!!.get("title").asString)
        assertTrue(idleUntil { ShortTvCache.getLastPlay()?.positionTxt == "第1集" })
        assertEquals(drama!!.get("title").asString, ShortTvCache.getLastPlay()!!.title)
    }

    @Test
    fun randomPictureSwitchesItsSourceAndSaves() {
        val main = main()
        tap("看看")
        val tool = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }
            .first { it.get("type").asString == "image" }
        assertTrue(idleUntil { shows(tool.get("title").asString) })
        tap(tool.get("title").asString)
        // The sources are the item's "address#label" list; the first one shows first.
        val labels = tool.get("url").asString.split(",").map { it.substringAfter("#") }
        // Once a picture is shown its size is shown with it.
        val size = Regex("\\d+ x \\d+")
        assertTrue(idleUntil { viewWithText(labels[0]) != null && AppDriver.texts().any { size.matches(it) } })
        press(labels[0])
        assertTrue(idleUntil { shows("切换来源") })
        tap(labels[1])
        assertTrue(idleUntil { viewWithText(labels[1]) != null && AppDriver.texts().any { size.matches(it) } })
        val dialog = WindowManagerGlobal.getInstance().windowViews.last { it.isShown }
        findView(dialog) { it.id == R.id.btn_download }!!.performClick()
        assertTrue(idleUntil {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("已保存") == true
        })
        val saved = File(ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.removePrefix("已保存: ").toString())
        val pics = AppDriver.server.data().getAsJsonObject("smallApi").getAsJsonArray("pics").map {
            java.net.URL(AppDriver.server.url() + "/media/img?n=" + it.asString).readBytes()
        }
        assertTrue(pics.any { it.contentEquals(saved.readBytes()) })
    }

    @Test
    fun comicConventionsFilterLocallyAndOpenTheirPage() {
        val main = main()
        tap("看看")
        assertTrue(idleUntil { shows("漫展查询") })
        tap("漫展查询")
        val screen = follow(main)
        val events = AppDriver.server.data().getAsJsonArray("manzhan").map { it.asJsonObject }
        assertTrue(idleUntil { events.all { shows(it.get("name").asString) } })
        screen.findViewById<TextView>(R.id.et_search)!!.text = events[1].get("address").asString.take(2)
        assertTrue(idleUntil { !shows(events[0].get("name").asString) })
        tap(events[1].get("name").asString)
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(AppDriver.server.url() + events[1].get("url").asString, web.getStringExtra("url"))
    }

    private fun findView(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), test)?.let { return it }
        return null
    }
}
