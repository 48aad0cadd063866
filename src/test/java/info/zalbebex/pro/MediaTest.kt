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
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** The comic reader and its downloads, and the tool screens, each reached from the main screen. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {

    companion object {
        /**
         * The comic image site lives on its own origin of the one server, "http://localhost:<port>"
         * (the app's own hosts all default to "http://127.0.0.1:<port>"), and its two image lines are
         * these two origins. Api reads them when it is first loaded, i.e. after this.
         */
        @JvmStatic
        @BeforeClass
        fun lines() {
            val server = AppDriver.server.url()
            val site = server.replace("127.0.0.1", "localhost")
            System.setProperty("zalbebex.site.mwai_domains", "$site|$server")
            System.setProperty("zalbebex.site.comic_line_urls", "$site|$server")
            System.setProperty("zalbebex.site.mwai_hosts", "$site/site/mwai_hosts|$server/site/mwai_hosts")
            // On the second line the reader would send the chapter to a WebView or the ZMH API before it
            // looks at the image site: those hosts get their own paths, as AppDriver gives the comic sites.
            for (name in listOf("manhuaren_host", "zmh_api")) System.getProperty("zalbebex.site.$name") ?: System.setProperty("zalbebex.site.$name", "$server/site/$name")
        }
    }

    @Before
    fun server() {
        AppDriver.server.reset()
        // Api's folders and FileProvider's roots are both fixed once per JVM: fix them in the same
        // (first) test, so that files saved by later tests can still be handed to the media scanner.
        info.zalbebex.pro.util.FileUriUtils.getUriForFile(RuntimeEnvironment.getApplication(), "", File(Api.DOWNLOAD_ROOT))
    }

    @After
    fun close() {
        controllers.clear()
        AppDriver.closeAll()
    }

    /** The controllers of the activities [follow] started, to end one as leaving it does. */
    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    private fun login() = LoginHttp.login("vip@example.com", "pass1234").blockingFirst()

    private fun user(email: String) = AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == email }

    private fun tool(type: String) = AppDriver.server.data().getAsJsonArray("toolItems").map { it.asJsonObject }.first { it.get("type").asString == type }

    /** Main screen → 看看 → the tool of [type]; returns its screen. */
    private fun openTool(type: String): Activity {
        val main = main()
        tap("看看")
        val title = tool(type).get("title").asString
        assertTrue(idleUntil { shows(tool("RANDOM_YIYAN").get("title").asString) })
        assertTrue(AppDriver.scrollToShow(title))
        tap(title)
        return follow(main)
    }

    /** What follows [prefix] in the last toast shown that starts with it (other toasts may come after it), or null. */
    private fun toasted(prefix: String): String? = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .mapNotNull { it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() }.lastOrNull { it.startsWith(prefix) }?.removePrefix(prefix)

    /** The shown view of the topmost window that has one with [id]. */
    private fun viewById(id: Int): View? = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.reversed()
        .firstNotNullOfOrNull { w -> findView(w) { it.id == id && it.isShown } }

    private fun comic(i: Int) = AppDriver.server.data().getAsJsonArray("fanqieComics")[i].asJsonObject

    private fun main(): MainActivity {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("漫画") })
        return main
    }

    /** Starts the activity that [from] started last. */
    private fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        controllers[AppDriver.open(controller)] = controller
        return controller.get()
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
        assertTrue(idleUntil { (list(reader).layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 0 })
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

    /** Clicks the view of the top window whose text is exactly [text] (or the clickable row holding it). */
    private fun press(text: String) {
        var view = viewWithText(text)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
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
        assertEquals(pages, rows(reader).count { it.name.startsWith("第2话 ") && it.link != null })
    }

    @Test
    fun theNextButtonGoesToTheNextChapter() {
        val reader = openReader(0)
        val pages = comic(0).get("pages").asInt
        assertTrue(idleUntil { rows(reader).any { it.name == "第1话 $pages/$pages" } })
        reader.findViewById<View>(R.id.ll_next)!!.performClick()
        val layout = list(reader).layoutManager as LinearLayoutManager
        // The list leaves the first chapter's opening pages and shows the next chapter's title row.
        assertTrue(idleUntil {
            layout.findFirstVisibleItemPosition() > 0 && rows(reader).indexOfFirst { it.name == "第2话" } in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition()
        })
    }

    @Test
    fun aChapterPickedInTheCatalogReplacesTheOneBeingRead() {
        val reader = openReader(2)
        assertTrue(idleUntil { rows(reader).any { it.name.startsWith("第1话 ") } })
        reader.findViewById<View>(R.id.ll_menu)!!.performClick()
        assertTrue(idleUntil { viewWithText("第4话") != null })
        press("第4话")
        assertTrue(idleUntil { rows(reader).firstOrNull()?.name == "第4话 1/" + comic(2).get("pages").asInt })
        assertTrue(rows(reader).none { it.name.startsWith("第1话 ") })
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
    fun aChapterDownloadedWhileTheDownloadScreenIsClosedShowsThereAsCompleted() {
        val start = downloadFromCatalog(openReader(2), "第2话")
        Robolectric.buildService(ComicDownloadService::class.java, start).create().get().onStartCommand(start, 0, 1)
        val app = RuntimeEnvironment.getApplication()
        assertTrue(idleUntil { shadowOf(app).broadcastIntents.any { it.action == ComicDownloadService.ACTION_DOWNLOAD_COMPLETE } })
        AppDriver.closeAll()
        AppDriver.openComicDownloads()
        assertTrue(idleUntil { shows("已完成") })
        tap("已完成")
        val pages = comic(2).get("pages").asInt
        assertTrue(idleUntil { shows(comic(2).get("title").asString + " 第2话") && shows("成功 $pages · 失败 0") })
    }

    @Test
    fun aCancelledDownloadStopsTheServiceAndNeverCompletes() {
        val start = downloadFromCatalog(openReader(0), "第3话")
        val app = RuntimeEnvironment.getApplication()
        // The pages must come from the server (not from what the reader already cached) and still be on
        // their way when the cancel comes: clear Glide's disk cache and hold the page requests till then.
        Thread { com.bumptech.glide.Glide.get(app).clearDiskCache() }.apply { start(); join() }
        val pages = AppDriver.server.handler("GET", "media/img")
        val held = java.util.concurrent.CountDownLatch(1)
        AppDriver.server.route("GET", "media/img") { req -> held.await(10, java.util.concurrent.TimeUnit.SECONDS); pages.handle(req) }
        val manager = ComicDownloadManager.getInstance(app)
        try {
            val service = Robolectric.buildService(ComicDownloadService::class.java, start).create().get()
            service.onStartCommand(start, 0, 1)
            // The download screen's cancel goes through the manager.
            assertEquals(1, manager.activeTasks.count { it.comicId == start.getStringExtra("task_id") })
            manager.stopDownload(start.getStringExtra("task_id"))
            val stop = shadowOf(app).nextStartedService
            assertEquals("info.zalbebex.pro.action.STOP_DOWNLOAD", stop.action)
            service.onStartCommand(stop, 0, 2)
            assertTrue(shadowOf(service).isStoppedBySelf)
        } finally {
            held.countDown()
            AppDriver.server.route("GET", "media/img", pages)
        }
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
        assertTrue(idleUntil { toasted("保存成功:") != null })
        val saved = toasted("保存成功:")!!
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
        assertTrue(idleUntil { toasted("已保存: ") != null })
        val saved = File(toasted("已保存: ")!!)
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

    /** The reader shows the whole first chapter, and every page it holds (later chapters too) comes from [line]. */
    private fun onLine(reader: ComicsReadActivity, line: String): Boolean {
        // Only the first chapter counts: a next chapter asked for on the old line may still come in.
        val pages = rows(reader).filter { it.link != null && it.name.startsWith("第1话 ") }
        return pages.size == AppDriver.server.data().getAsJsonArray("mwaiComics")[0].asJsonObject.get("pages").asInt
            && pages.all { it.link.startsWith("$line/") }
    }

    @Test
    fun switchingTheImageLineReloadsTheChapterFromTheChosenLine() {
        login()
        val comic = AppDriver.server.data().getAsJsonArray("mwaiComics")[0].asJsonObject
        val title = comic.get("title").asString
        val (first, second) = System.getProperty("zalbebex.site.comic_line_urls").split("|")
        val site = "$first/site/mwai_hosts/"
        // The user read its first chapter before.
        AppDriver.server.data().getAsJsonArray("history").add(JsonObject().apply {
            addProperty("uid", user("vip@example.com").get("uid").asInt); addProperty("isComic", true); addProperty("title", title)
            addProperty("cover", ""); addProperty("url", site + "comic/" + comic.get("id").asString); addProperty("latestPlayTitle", "第1话")
            addProperty("latestPlayUrl", site + "chapter/" + comic.get("id").asString + "-1"); addProperty("createTime", "2026-12-01 10:00:00")
        })
        // The next chapter, asked for on the first line, is answered only after the switch, ahead of the chosen line's chapter.
        val id = comic.get("id").asString
        val (next, current) = listOf(2, 1).map { AppDriver.server.handler("GET", "api/comic/image/$id-$it") }
        val asked = java.util.concurrent.atomic.AtomicBoolean()
        val switched = java.util.concurrent.CountDownLatch(1)
        val nextAnswered = java.util.concurrent.CountDownLatch(1)
        AppDriver.server.route("GET", "api/comic/image/$id-2") { req ->
            asked.set(true); switched.await(10, java.util.concurrent.TimeUnit.SECONDS)
            try { next.handle(req) } finally { nextAnswered.countDown() }
        }
        AppDriver.server.route("GET", "api/comic/image/$id-1") { req ->
            if (asked.get()) { nextAnswered.await(10, java.util.concurrent.TimeUnit.SECONDS); Thread.sleep(500) }
            current.handle(req)
        }
        try {
            val main = main()
            tap("漫画")
            assertTrue(idleUntil { shows("推荐") })
            AppDriver.tapIcon("历史")
            val history = follow(main)
            assertTrue(idleUntil { viewWithText(title) != null })
            var row = viewWithText(title)!!
            while (row.id != R.id.content) row = row.parent as View
            row.performClick()
            val reader = follow(history) as ComicsReadActivity
            // The sheet opens while the chapter loads: a held answer keeps the whole server, and so the pings, waiting.
            reader.findViewById<View>(R.id.ll_switch)!!.performClick()
            // Both lines are pinged and show their latency.
            assertTrue(idleUntil { AppDriver.texts().count { it.endsWith(" ms") } == 2 })
            assertTrue(idleUntil { onLine(reader, first) && asked.get() })
            // A ping answer rebinds its row; a tap that lands on the replaced row is tapped again while the sheet shows.
            assertTrue(idleUntil { if (!onLine(reader, second)) viewWithText("线路2")?.let { press("线路2"); switched.countDown() }; onLine(reader, second) })
        } finally {
            switched.countDown()
            AppDriver.server.route("GET", "api/comic/image/$id-2", next)
            AppDriver.server.route("GET", "api/comic/image/$id-1", current)
        }
    }

    @Test
    fun theCpGeneratorMakesAPictureFromTwoTextsAndSavesIt() {
        val screen = openTool("LOFTER_CP")
        screen.findViewById<TextView>(R.id.et_text1)!!.text = "星星"
        screen.findViewById<TextView>(R.id.et_text2)!!.text = "月亮"
        press("生成")
        assertTrue(idleUntil { screen.findViewById<View>(R.id.btn_save)!!.isShown })
        press("保存")
        assertTrue(idleUntil { toasted("保存成功:") != null })
        val made = java.net.URL(java.net.URL(AppDriver.server.url() + "/createPicTwo?toolId=" + tool("LOFTER_CP").get("id").asString
            + "&text1=%E6%98%9F%E6%98%9F&text2=%E6%9C%88%E4%BA%AE").readText()).readBytes()
        assertTrue(made.contentEquals(File(toasted("保存成功:")!!).readBytes()))
    }

    @Test
    fun aRandomVideoPlaysAndIsSaved() {
        val screen = openTool("RANDOM_VIDEO")
        val player = screen.findViewById<info.zalbebex.pro.ui.view.ShortVideoPlayer>(R.id.videoPlayer)!!
        val videos = tool("RANDOM_VIDEO").getAsJsonArray("videos").map { AppDriver.server.url() + "/media/video?n=" + it.asString }
        assertTrue(idleUntil { player.playUrl in videos })
        press("保存")
        assertTrue(idleUntil { toasted("已保存: ") != null })
        assertTrue(java.net.URL(player.playUrl).readBytes().contentEquals(File(toasted("已保存: ")!!).readBytes()))
    }

    @Test
    fun collectingInTheReaderAddsTheComicToTheUsersFavouritesAndTakesItOut() {
        login()
        val uid = user("vip@example.com").get("uid").asInt
        val link = "http://fan.qie/" + comic(0).get("id").asString
        fun collected() = AppDriver.server.data().getAsJsonArray("collections").map { it.asJsonObject }
            .filter { it.get("uid").asInt == uid && it.get("url").asString == link }
        // Kept already, so that the reader's own check is seen to land (取消) before the taps.
        AppDriver.server.data().getAsJsonArray("collections").add(JsonObject().apply {
            addProperty("uid", uid); addProperty("isComic", true); addProperty("title", comic(0).get("title").asString); addProperty("url", link)
            addProperty("cover", ""); addProperty("createTime", "2026-12-01 10:00:00")
        })
        val reader = openReader(0)
        assertEquals(link, reader.intent.getStringExtra("animeLink"))
        val label = reader.findViewById<TextView>(R.id.tv_collect)!!
        assertTrue(idleUntil { label.text.toString() == "取消" })
        reader.findViewById<View>(R.id.ll_collect)!!.performClick()
        assertTrue(idleUntil { label.text.toString() == "收藏" && collected().isEmpty() })
        reader.findViewById<View>(R.id.ll_collect)!!.performClick()
        assertTrue(idleUntil { label.text.toString() == "取消" && collected().size == 1 })
        assertTrue(collected().single().get("isComic").asBoolean)
    }

    @Test
    fun aCommentPostedInTheReadersSheetIsListedUnderTheComic() {
        login()
        val reader = openReader(0)
        assertTrue(idleUntil { rows(reader).isNotEmpty() })
        reader.findViewById<View>(R.id.ll_comment)!!.performClick()
        assertTrue(idleUntil { viewWithText("说点什么吧...") != null })
        press("说点什么吧...")
        assertTrue(idleUntil { viewById(R.id.edit_text) != null })
        (viewById(R.id.edit_text) as TextView).text = "这话画得真好"
        viewById(R.id.btn_done)!!.performClick()
        assertTrue(idleUntil { viewWithText("这话画得真好") != null })
        // The list scrolls to the new comment 50 ms later; let that run before the screen is closed.
        idleUntil(200) { false }
        val posted = AppDriver.server.data().getAsJsonArray("comments").map { it.asJsonObject }.last()
        assertEquals(reader.intent.getStringExtra("animeLink"), posted.get("link").asString)
        assertEquals(comic(0).get("title").asString, posted.get("title").asString)
    }

    @Test
    fun aSharedComicGalleryCodeInACommentOpensThatUsersComics() {
        val data = AppDriver.server.data()
        val owner = user("lifetime@example.com")
        val uid = owner.get("uid").asInt
        // The owner keeps one comic and one anime, and shared the comic list under the comic.
        for ((title, comic) in listOf(comic(1).get("title").asString to true, "星海旅人" to false)) data.getAsJsonArray("collections").add(JsonObject().apply {
            addProperty("uid", uid); addProperty("isComic", comic); addProperty("title", title); addProperty("url", "http://fan.qie/x")
            addProperty("cover", ""); addProperty("createTime", "2026-12-01 10:00:00")
        })
        data.getAsJsonArray("comments").add(JsonObject().apply {
            addProperty("id", 900); addProperty("uid", uid); addProperty("nickname", owner.get("nickname").asString); addProperty("avatar", "")
            addProperty("content", "CYKC&$uid&CYKC来看我的漫画列表"); addProperty("createTime", "2026-12-01 10:00:00")
            addProperty("link", "http://fan.qie/" + comic(0).get("id").asString); addProperty("reportCount", 0); addProperty("itemType", 0)
        })
        val reader = openReader(0)
        assertTrue(idleUntil { rows(reader).isNotEmpty() })
        reader.findViewById<View>(R.id.ll_comment)!!.performClick()
        assertTrue(idleUntil { viewWithText("CYKC&$uid&CYKC来看我的漫画列表") != null })
        press("CYKC&$uid&CYKC来看我的漫画列表")
        assertTrue(idleUntil { viewWithText("查看他的收藏") != null })
        val row = viewWithText("查看他的收藏")!!
        val popup = row.parent as android.widget.AdapterView<*>
        popup.performItemClick(row, popup.getPositionForView(row), 0)
        val gallery = follow(reader)
        assertTrue(idleUntil { shows(owner.get("nickname").asString) && shows(comic(1).get("title").asString) })
        assertTrue(!shows("星海旅人"))
        assertTrue(gallery.javaClass.simpleName == "SharedGalleryActivity")
    }

    @Test
    fun theSourceButtonSearchesTheSameTitleAmongTheComicSources() {
        val reader = openReader(0)
        assertTrue(idleUntil { rows(reader).isNotEmpty() })
        // The source button of the top bar, e.g. "番茄 ▾".
        findView(reader.window.decorView) { it is TextView && it.text.endsWith(" ▾") }!!.performClick()
        val search = follow(reader)
        val title = comic(0).get("title").asString
        assertTrue(idleUntil { shows("漫画") })
        assertTrue(idleUntil {
            AppDriver.server.data().getAsJsonArray("searchLog").map { it.asJsonObject }
                .any { it.get("keyword").asString == title && it.get("type").asString == "COMICS" }
        })
        assertEquals(info.zalbebex.pro.ui.activity.SearchActivity::class.java, search.javaClass)
    }

    @Test
    fun theReaderResumesAChapterWhereItWasLeft() {
        val reader = openReader(0)
        val pages = comic(0).get("pages").asInt
        assertTrue(idleUntil { rows(reader).count { it.link != null } == pages })
        // Left on the chapter's last page.
        list(reader).scrollToPosition(pages - 1)
        assertTrue(idleUntil { (list(reader).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() >= 0 })
        val left = rows(reader)[(list(reader).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()].number!!
        assertEquals(pages, left)
        controllers[reader]!!.pause().stop().destroy()
        val again = Robolectric.buildActivity(ComicsReadActivity::class.java, reader.intent).setup().get()
        assertTrue(idleUntil { rows(again).isNotEmpty() && (list(again).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() >= 0 })
        val at = rows(again)[(list(again).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()].number!!
        assertEquals(left, at)
    }

    @Test
    fun aReadComicInTheComicTabsHistoryOpensTheReaderAtItsChapter() {
        login()
        val reader = openReader(0)
        val link = reader.intent.getStringExtra("animeLink")
        assertTrue(idleUntil { AppDriver.server.data().getAsJsonArray("history").any { it.asJsonObject.get("url").asString == link } })
        val chapter = AppDriver.server.data().getAsJsonArray("history").map { it.asJsonObject }.first { it.get("url").asString == link }.get("latestPlayUrl").asString
        AppDriver.closeAll()
        login()
        val main = main()
        tap("漫画")
        assertTrue(idleUntil { shows("推荐") })
        tap("我的", exact = true, last = true)
        assertTrue(idleUntil { shows("观看历史") })
        tap(comic(0).get("title").asString)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ComicsReadActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.getStringExtra("animeLink"))
        assertEquals(chapter, next.getStringExtra("link"))
    }

    @Test
    fun theCoverOfAComicsDetailPreviewsWithItsSizeAndSaves() {
        val main = main()
        tap("漫画")
        assertTrue(idleUntil { shows("推荐") })
        tap("推荐")
        val title = comic(0).get("title").asString
        assertTrue(idleUntil { shows(title) })
        tap(title)
        val detail = follow(main)
        assertTrue(idleUntil { shows("第1话") })
        detail.findViewById<View>(R.id.iv_cover)!!.performClick()
        assertTrue(idleUntil { viewWithText("60 x 80") != null })
        viewById(R.id.iv_download)!!.performClick()
        assertTrue(idleUntil { toasted("已保存: ") != null })
        val cover = java.net.URL(AppDriver.server.url() + "/media/img?n=cover-" + comic(0).get("id").asString + ".png").readBytes()
        assertTrue(cover.contentEquals(File(toasted("已保存: ")!!).readBytes()))
    }

    @Test
    fun aConventionsPageCopiesItsLinkFromTheShareSheet() {
        val screen = openTool("COMIC_CON")
        val event = AppDriver.server.data().getAsJsonArray("manzhan")[0].asJsonObject
        assertTrue(idleUntil { shows(event.get("name").asString) })
        tap(event.get("name").asString)
        val web = follow(screen)
        shadowOf(web).clickMenuItem(R.id.action_share)
        assertTrue(idleUntil { viewWithText("复制链接") != null })
        press("复制链接")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(AppDriver.server.url() + event.get("url").asString, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aComicSearchSourceListsTheMatchingComicsAndOpensOne() {
        // The config's search sources may name the comic source itself (type fq_comics).
        AppDriver.server.data().getAsJsonArray("searchRules").add(JsonObject().apply { addProperty("type", "fq_comics"); addProperty("name", "番茄漫画") })
        val main = main()
        assertTrue(idleUntil { info.zalbebex.pro.util.cache.SearchRuleCache.getSearchRules().any { it.type == "fq_comics" } })
        tap("搜索")
        var intent = shadowOf(main).nextStartedActivity
        while (intent.component?.className != info.zalbebex.pro.ui.activity.SearchActivity::class.java.name) intent = shadowOf(main).nextStartedActivity
        val search = AppDriver.open(Robolectric.buildActivity(info.zalbebex.pro.ui.activity.SearchActivity::class.java, intent))
        val wanted = comic(1).get("title").asString
        findView(search.window.decorView) { it is androidx.appcompat.widget.SearchView }!!.let { (it as androidx.appcompat.widget.SearchView).setQuery(wanted.take(2), true) }
        tap("番茄漫画")
        assertTrue(idleUntil { viewWithText(wanted) != null })
        assertTrue(viewWithText(comic(0).get("title").asString) == null)
        press(wanted)
        val detail = shadowOf(search).nextStartedActivity
        assertEquals("http://fan.qie/" + comic(1).get("id").asString, detail.getStringExtra("link"))
    }

    @Test
    fun aRandomPictureRefreshedPastItsAdTurnWithAdsOffStillShowsAPicture() {
        main()
        tap("看看")
        val title = tool("image").get("title").asString
        assertTrue(idleUntil { shows(title) })
        tap(title)
        val size = Regex("\\d+ x \\d+")
        assertTrue(idleUntil { AppDriver.texts().any { size.matches(it) } })
        // Ads are off; a user who is not a lifetime member reaches the ad turn on the 5th refresh.
        repeat(5) {
            viewById(R.id.iv_refresh)!!.performClick()
            assertTrue(idleUntil { viewById(R.id.loadingView) == null })
        }
        assertTrue(viewById(R.id.iv_content) != null)
    }

    private fun findView(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), test)?.let { return it }
        return null
    }

    @Test
    fun aFinishedChapterDownloadStopsTheServiceAndItsNotification() {
        val start = downloadFromCatalog(openReader(0), "第2话")
        val service = Robolectric.buildService(ComicDownloadService::class.java, start).create().get()
        service.onStartCommand(start, 0, 1)
        val app = RuntimeEnvironment.getApplication()
        assertTrue(idleUntil { shadowOf(app).broadcastIntents.any { it.action == ComicDownloadService.ACTION_DOWNLOAD_COMPLETE } })
        assertTrue(idleUntil { shadowOf(service).isStoppedBySelf && shadowOf(service).isForegroundStopped })
    }

    @Test
    fun aChapterPickedWhileTheNextOneIsStillComingIsTheOneShown() {
        // The next chapter, asked for while reading chapter 1, is answered only after 第4话 is picked.
        val id = comic(2).get("id").asString
        val chapters = AppDriver.server.handler("GET", "manhua_fanqie")
        val asked = java.util.concurrent.atomic.AtomicBoolean()
        val picked = java.util.concurrent.CountDownLatch(1)
        val pickedAnswer = java.util.concurrent.CountDownLatch(1)
        AppDriver.server.route("GET", "manhua_fanqie") { req ->
            when (req.param("itemId")) {
                "http://fan.qie/$id/2" -> { asked.set(true); picked.await(10, java.util.concurrent.TimeUnit.SECONDS) }
                "http://fan.qie/$id/4" -> pickedAnswer.await(10, java.util.concurrent.TimeUnit.SECONDS)
            }
            chapters.handle(req)
        }
        try {
            val reader = openReader(2)
            assertTrue(idleUntil { rows(reader).any { it.name.startsWith("第1话 ") } })
            readToEnd(reader)
            assertTrue(idleUntil { asked.get() })
            reader.findViewById<View>(R.id.ll_menu)!!.performClick()
            assertTrue(idleUntil { viewWithText("第4话") != null })
            press("第4话")
            picked.countDown()
            // The late next chapter gets its time to land before the picked one is answered.
            idleUntil(2000) { rows(reader).firstOrNull()?.name?.startsWith("第2话") == true }
            pickedAnswer.countDown()
            assertTrue(idleUntil { rows(reader).firstOrNull()?.name == "第4话 1/" + comic(2).get("pages").asInt })
            assertTrue(rows(reader).none { it.name.startsWith("第2话") })
        } finally {
            picked.countDown()
            pickedAnswer.countDown()
            AppDriver.server.route("GET", "manhua_fanqie", chapters)
        }
    }

    @Test
    fun aPictureSavedASecondTimeIsOnDiskAgain() {
        val screen = openTool("CREATE_PIC")
        assertTrue(idleUntil { screen.findViewById<android.widget.ImageView>(R.id.iv_pic)!!.drawable != null })
        fun saves() = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .mapNotNull { it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() }.filter { it.startsWith("保存成功:") }
        press("保存")
        assertTrue(idleUntil { saves().size == 1 })
        val picture = File(saves()[0].removePrefix("保存成功:")).readBytes()
        press("保存")
        assertTrue(idleUntil { saves().size == 2 })
        assertTrue(picture.contentEquals(File(saves()[1].removePrefix("保存成功:")).readBytes()))
    }
}
