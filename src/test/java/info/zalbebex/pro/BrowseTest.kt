package info.zalbebex.pro

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import info.zalbebex.pro.http.api.Api
import java.io.File
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.qq.e.ads.LiteAbstractAD
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.AppDriver.tapIcon
import info.zalbebex.pro.AppDriver.tapPicture
import info.zalbebex.pro.AppDriver.toggle
import info.zalbebex.pro.AppDriver.submit
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.util.ComicDownloadManager
import info.zalbebex.pro.util.ComicDownloadService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import info.zalbebex.pro.util.cache.SettingCache
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import info.zalbebex.pro.ui.activity.PlayDetailActivity
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import java.util.Calendar
import java.util.Collections

/** The browse screens from the main screen: home sources, category, ranking, schedule, wallpapers, comic downloads. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    private val data get() = AppDriver.server.data()

    private fun JsonObject.s(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.i(key: String) = get(key)?.asInt ?: 0

    /** Every anime the server lists, in its order. */
    private fun animes() = (data.getAsJsonArray("animes") + data.getAsJsonArray("browseAnimes")).map { it.asJsonObject }
    private fun JsonObject.inSource(source: String) = !has("sources") || getAsJsonArray("sources").any { it.asString == source }

    /** Closes the activities a test opened, so no window stays behind. */
    @After
    fun close() {
        AppDriver.closeAll()
        idleUntil(200) { false }
    }

    private fun open() = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))

    /** Opens the main screen and waits until its home page has loaded. */
    private fun openMain() = open().also { assertTrue(waitFor { shows("今日推荐") }) }

    /** Waits for [done], printing the screen when it never holds. */
    private fun waitFor(done: () -> Boolean): Boolean =
        idleUntil(done = done).also { if (!it) AppDriver.print("not found", null) }

    /** Opens the activity that [from] started last. */
    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return AppDriver.open(Robolectric.buildActivity(type, intent))
    }

    @Test
    fun homeTabsShowTheModulesOfEachSource() {
        open()
        val mine = animes().filter { it.inSource("😊") }.maxBy { it.i("plays") }.s("title")
        assertTrue(waitFor { shows("今日推荐") && shows(mine) })
        tap("超清")
        val japanese = animes().filter { it.inSource("超清") && it.s("area") == "日本" }.maxBy { it.i("plays") }.s("title")
        assertTrue(waitFor { shows("日本动漫") && shows(japanese) })
    }

    @Test
    fun categoryFilterShowsOnlyMatchingAnimes() {
        openMain()
        tap("分类")
        val all = animes().sortedByDescending { it.s("year") }
        assertTrue(waitFor { shows(all.first().s("title")) })
        tap("热血")
        val hot = all.filter { it.s("tags").contains("热血") }
        val other = all.first { !it.s("tags").contains("热血") }.s("title")
        assertTrue(waitFor { shows(hot.first().s("title")) && !shows(other) })
    }

    @Test
    fun filterWithoutMatchesShowsTheEmptyText() {
        openMain()
        tap("分类")
        val options = data.getAsJsonObject("categoryOptions").getAsJsonObject("默认")
        fun labels(row: String) = options.getAsJsonArray(row).map { it.asString.substringBefore("&") }.filter { it != "全部" }
        // A year and a category that no anime has together.
        val (year, tag) = labels("years").flatMap { y -> labels("categories").map { y to it } }
            .first { (y, t) -> animes().none { it.s("year") == y && it.s("tags").contains(t) } }
        assertTrue(waitFor { shows(year) })
        tap(year)
        tap(tag)
        assertTrue(waitFor { shows("暂无数据") })
    }

    @Test
    fun rankingTabSwitchLoadsThatRanking() {
        val main = openMain()
        assertTrue(waitFor { shows("排行榜") })
        tap("排行榜")
        next(main)
        assertTrue(waitFor { shows(animes().maxBy { it.i("plays") }.s("title")) })
        tap("剧场")
        val films = animes().filter { it.s("kind") == "剧场版" }.sortedByDescending { it.i("plays") }
        assertTrue(waitFor { shows(films.last().s("title")) })
    }

    @Test
    fun scheduleShowsTheChosenWeekday() {
        val main = openMain()
        assertTrue(waitFor { shows("时间表") })
        tap("时间表")
        next(main)
        val day = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 3) % 7
        val titles = animes().filter { it.inSource("超清") && it.i("week") == day + 1 }.map { it.s("title") }
        assertTrue(waitFor { shows("周一") })
        tap(listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")[day])
        assertTrue(waitFor { shows(titles.first()) })
    }

    /** The 看看 tab's "动态壁纸" entry (added to the server's items) to the wallpaper screen. */
    private fun openWallpapers() {
        val item = JsonObject().apply {
            addProperty("title", "动态壁纸"); addProperty("url", ""); addProperty("type", "wallpaper")
            addProperty("scheme", ""); addProperty("vip", 0); addProperty("error", "")
        }
        data.getAsJsonArray("mineItems").add(item)
        val main = openMain()
        assertTrue(waitFor { shows("看看") })
        tap("看看")
        assertTrue(waitFor { shows("动态壁纸") })
        tap("动态壁纸")
        next(main)
    }

    @Test
    fun wallpaperSearchShowsMatchingWallpapers() {
        openWallpapers()
        val walls = data.getAsJsonArray("wallpapers").map { it.asJsonObject }
        assertTrue(waitFor { shows(walls.first { it.s("cname") == "动漫" }.s("name")) })
        tapIcon("发现壁纸")
        val found = walls.first { it.s("cname") != "动漫" }.s("name")
        submit(found.take(2))
        assertTrue(waitFor { shows(found) })
        submit("没有这个壁纸")
        assertTrue(waitFor { shows("暂无数据") })
    }

    @Test
    fun comicDownloadListShowsTheStartedChapter() {
        val app = RuntimeEnvironment.getApplication()
        val comic = data.getAsJsonArray("comics")[0].asJsonObject.s("title")
        ComicDownloadManager.getInstance(app).init(app)
        ComicDownloadManager.getInstance(app).startDownload(comic, "第1话", AppDriver.server.url() + "/comic/1/1",
            listOf(AppDriver.server.url() + "/img/comic1.png"))
        AppDriver.openComicDownloads()
        assertTrue(waitFor { shows("$comic 第1话") })
    }

    @Test
    fun completedComicDownloadOpensItsFolderThroughTheFileProvider() {
        // Api's folders are fixed once per JVM: external storage (FileProvider's root) is put where
        // they lie, and FileProvider's static cache may hold an earlier test's roots. The view
        // models' factory keeps the first test's application; a device has only one.
        ShadowEnvironment.setExternalStorageDirectory(File(Api.DOWNLOAD_ROOT).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val comic = data.getAsJsonArray("comics")[0].asJsonObject.s("title")
        ComicDownloadManager.getInstance(app).init(app)
        ComicDownloadManager.getInstance(app).startDownload(comic, "第1话", AppDriver.server.url() + "/comic/1/1",
            listOf(AppDriver.server.url() + "/img/comic1.png"))
        val start = shadowOf(app).nextStartedService
        AppDriver.openComicDownloads()
        Robolectric.buildService(ComicDownloadService::class.java, start).create().startCommand(0, 1)
        tap("已完成")
        assertTrue(waitFor { shows("成功 1") })
        tap("$comic 第1话")
        assertTrue(waitFor { shows("打开文件夹") })
        tap("打开文件夹")
        val chooser = shadowOf(app).nextStartedActivity
        assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", target.data!!.scheme)
        assertTrue(target.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun homeSourceServerErrorShowsTheFailure() {
        data.add("browseAnimes", JsonPrimitive("broken"))
        open()
        assertTrue(waitFor { shows("点击重试") })
        assertFalse(shows("今日推荐"))
    }

    @Test
    fun htmlHomeSourceShowsTheSitesHomePage() {
        openMain()
        tap("樱花")
        val newest = animes().maxBy { it.i("year") }.s("title")
        assertTrue(waitFor { shows("新番速递") && shows(newest) })
    }

    @Test
    fun imageTabShowsTheServersPicturesNewestFirst() {
        openMain()
        tap("漫图")
        assertTrue(waitFor { shows("按更新时间排序") })
        val newest = data.getAsJsonArray("images").map { it.asJsonObject }.maxBy { it.s("id").toInt() }
        // The pictures carry no text: the first one is tapped once the page has come.
        assertTrue(waitFor { runCatching { tapPicture() }.isSuccess })
        assertTrue(waitFor { shows("${newest.i("w")} x ${newest.i("h")}") })
    }

    @Test
    fun scoreRankingOpensOnPlaysAndSwitchesToPoints() {
        val main = openMain()
        tap("排行榜")
        val ranking = next(main)
        assertTrue(waitFor { shows(animes().maxBy { it.i("plays") }.s("title")) })
        tapIcon("积分排行")
        next(ranking)
        assertTrue(waitFor { shows("观看了约") })
        tap("积分榜")
        val top = data.getAsJsonArray("users").map { it.asJsonObject }.maxBy { it.i("score") }
        assertTrue(waitFor { shows(top.s("nickname")) && shows(top.i("score").toString()) })
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun categoryLoadsPagesAsTheEndComesIntoViewUntilAnEmptyOne() {
        val pages = Collections.synchronizedList(mutableListOf<String?>())
        val filter = AppDriver.server.handler("GET", "anime/filter")
        AppDriver.server.route("GET", "anime/filter", ApiServer.Handler { req -> pages.add(req.param("page")); filter.handle(req) })
        try {
            openMain()
            tap("分类")
            val all = animes()
            // The first page holds 12; on a tall screen the end of each page is in view at once.
            assertTrue(waitFor { shows(all.sortedBy { it.s("year") }.first().s("title")) })
            idleUntil(2000) { false }
            // Every page with items, then the empty one that ends the list.
            assertEquals((1..(all.size + 11) / 12 + 1).map { it.toString() }, pages.toList())
        } finally {
            AppDriver.server.route("GET", "anime/filter", filter)
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun capacityExchangeIsRefusedWhenTheServersPointsAreTooFew() {
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.i("score") >= 1000 }
        LoginHttp.login(user.s("email"), "pass1234").blockingFirst()
        val max = user.i("collectionMax")
        val main = openMain()
        // The home tab may take the screen back while it loads, so the tab is tapped until it holds.
        assertTrue((1..3).any { tap("我的", exact = true); idleUntil(3000) { shows("任务中心") } })
        tap("任务中心")
        next(main)
        assertTrue(waitFor { shows("收藏夹容量 +50") })
        // The server's points fall below the cost while the page still shows the old ones.
        user.addProperty("score", 999)
        tap("收藏夹容量 +50")
        tap("确认兑换")
        assertTrue(waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "积分不足" })
        assertEquals(max, user.i("collectionMax"))
        assertEquals(999, user.i("score"))
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun comicPicksShowTheChosenWeekdaysComicsAndOpenOne() {
        val main = openMain()
        tap("漫画", exact = true)
        assertTrue(waitFor { shows("精选") })
        tap("精选")
        assertTrue(waitFor { shows("人气排行") })
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        val comic = (data.getAsJsonArray("comics") + data.getAsJsonArray("browseComics")).map { it.asJsonObject }
            .filter { it.has("week") && it.i("week") != today }.minBy { it.i("plays") }
        assertFalse(shows(comic.s("title")))
        tap(listOf("一", "二", "三", "四", "五", "六", "日")[comic.i("week")], exact = true)
        assertTrue(waitFor { shows(comic.s("title")) })
        tap(comic.s("title"))
        assertEquals(comic.s("title"), shadowOf(main).nextStartedActivity.getStringExtra("title"))
    }

    @Test
    fun moreOfAHomeModuleListsTheWholeRegion() {
        val main = openMain()
        tap("超清")
        assertTrue(waitFor { shows("日本动漫") && shows("更多") })
        tap("更多")
        next(main)
        val japanese = animes().filter { it.inSource("超清") && it.s("area") == "日本" }
        // The least played is not among the module's six.
        assertTrue(waitFor { shows("日本动漫") && shows(japanese.minBy { it.i("plays") }.s("title")) })
    }

    @Test
    fun itemOfAModulesMoreListOpensItsDetail() {
        // The 超清 source plays for members only.
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        SettingCache.setVideoCore(0)
        val main = openMain()
        tap("超清")
        assertTrue(waitFor { shows("日本动漫") && shows("更多") })
        tap("更多")
        val more = next(main)
        val anime = animes().filter { it.inSource("超清") && it.s("area") == "日本" }.minBy { it.i("plays") }
        assertTrue(waitFor { shows(anime.s("title")) })
        tap(anime.s("title"))
        val detail = next(more)
        // The list page turns its links to https (the server speaks TLS on the same port too).
        assertTrue(detail.intent.getStringExtra("link")!!.startsWith("https://"))
        assertTrue(waitFor { shows(anime.s("intro")) && shows(String.format("第%02d集", anime.i("episodes"))) })
        // Its episode plays from its page, which comes over TLS.
        val tls = AppDriver.server.url().replace("http:", "https:")
        val video = "$tls/media/${anime.i("id")}-1.m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0))
        tap("第01集")
        val play = AppDriver.open(Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(detail).nextStartedActivity))
        AppDriver.browse(play, "$tls/anime/${anime.i("id")}/1")
        AppDriver.awaitPlaying(play, video)
    }

    @Test
    fun categoryItemOpensItsDetail() {
        val main = openMain()
        tap("分类")
        val first = animes().sortedByDescending { it.s("year") }.first()
        assertTrue(waitFor { shows(first.s("title")) })
        tap(first.s("title"))
        next(main)
        assertTrue(waitFor { shows(first.s("intro")) })
    }

    @Test
    fun bannerOfTheHomeDataOpensItsPage() {
        val link = AppDriver.server.url() + "/pages/spring"
        data.getAsJsonObject("appConfig").getAsJsonArray("ads").add(JsonObject().apply {
            addProperty("type", "AD"); addProperty("title", "春季活动"); addProperty("img", "/img/banner1.png")
            addProperty("link", link); addProperty("url", "")
        })
        val main = openMain()
        assertTrue(waitFor { runCatching { tapIcon("春季活动") }.isSuccess })
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("春季活动", intent.getStringExtra("title"))
        assertEquals(link, intent.getStringExtra("url"))
    }

    @Test
    fun publicAccountNoticeStopsOnceFollowed() {
        open()
        assertTrue(waitFor { shows("新公众号是") })
        tap("已关注")
        AppDriver.closeAll()
        openMain()
        idleUntil(1000) { false }
        assertFalse(shows("新公众号是"))
    }

    @Test
    fun backGoesHomeThenLeavesTheApp() {
        val main = openMain()
        tap("分类")
        assertTrue(waitFor { !shows("今日推荐") })
        main.onBackPressed()
        assertTrue(waitFor { shows("今日推荐") })
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(waitFor { main.isFinishing })
    }

    @Test
    fun followedAnimeWithANewEpisodeShowsTheUpdateBar() {
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.s("email") == "vip@example.com" }
        val anime = data.getAsJsonArray("animes").map { it.asJsonObject }.first()
        data.getAsJsonArray("collections").add(JsonObject().apply {
            addProperty("uid", user.i("uid")); addProperty("isComic", false); addProperty("type", 0)
            addProperty("title", anime.s("title")); addProperty("cover", anime.s("cover"))
            addProperty("url", AppDriver.server.url() + "/anime/" + anime.s("id")); addProperty("createTime", "2025-06-01 10:00:00")
            addProperty("latestPlayTitle", "第01集")
        })
        LoginHttp.login(user.s("email"), "pass1234").blockingFirst()
        val main = openMain()
        assertTrue((1..3).any { tap("我的", exact = true); idleUntil(3000) { shows("设置") } })
        tap("设置")
        next(main)
        assertTrue(waitFor { shows("动漫更新提醒") })
        toggle("动漫更新提醒")
        // The next start checks the followed animes against their details.
        val again = open()
        assertTrue(waitFor { shows("有动漫更新") })
        tap("有动漫更新")
        next(again)
        assertTrue(waitFor { shows(anime.s("title")) })
    }

    @Test
    fun wallpaperDownloadPaidWithPointsChargesTheServer() {
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.i("score") >= 50 }
        val score = user.i("score")
        LoginHttp.login(user.s("email"), "pass1234").blockingFirst()
        openWallpapers()
        val wall = data.getAsJsonArray("wallpapers").map { it.asJsonObject }.first { it.s("cname") == "动漫" }
        assertTrue(waitFor { shows(wall.s("name")) })
        tap(wall.s("name"))
        assertTrue(waitFor { shows("下载") })
        tap("下载", exact = true)
        assertTrue(waitFor { shows("当前积分: $score") })
        tap("消耗50积分下载")
        assertTrue(waitFor { user.i("score") == score - 50 })
        val downloads = RuntimeEnvironment.getApplication().getSystemService(android.app.DownloadManager::class.java)!!
        assertTrue(waitFor {
            downloads.query(android.app.DownloadManager.Query()).use { c ->
                c.moveToFirst() && c.getString(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_URI)) == AppDriver.server.url() + wall.s("video_url")
            }
        })
    }

    @Test
    fun wallpaperPreviewShowsItsPictureAndItsDownloadWritesTheVideo() {
        LoginHttp.login(data.getAsJsonArray("users")[0].asJsonObject.s("email"), "pass1234").blockingFirst()
        openWallpapers()
        val wall = data.getAsJsonArray("wallpapers").map { it.asJsonObject }.first { it.s("cname") == "动漫" }
        assertTrue(waitFor { shows(wall.s("name")) })
        tap(wall.s("name"))
        assertTrue(waitFor { shows("下载") && AppDriver.pictureShown(wall.s("name")) })
        tap("下载", exact = true)
        // No ad fills, so the download starts at once.
        tap("观看广告免费下载")
        val downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)!!
        assertTrue(waitFor { shadowOf(downloads).requestCount == 1 })
        // The system's download manager fetches the address into the file it was given.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        val file = java.io.File(request.destination.path!!).apply { parentFile!!.mkdirs() }
        java.net.URL(request.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        assertTrue(file.length() > 0)
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    fun comicListStopsANonMemberAfterTwoPagesWithTheVipBar() {
        val comics = data.getAsJsonArray("fanqieComics")
        // A third page of comics, which only members reach.
        repeat(21) { n -> comics.add(JsonObject().apply { addProperty("id", "79$n"); addProperty("title", "第${n}本漫画") }) }
        val last = comics.last().asJsonObject.s("title")
        fun openComics() {
            openMain()
            tap("漫画", exact = true)
            assertTrue(waitFor { shows("推荐") })
            tap("推荐", exact = true)
        }
        openComics()
        assertTrue(waitFor { shows("点击查看所有漫画 (VIP专属)") })
        assertFalse(AppDriver.scrollToShow(last))
        AppDriver.closeAll()
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        openComics()
        assertTrue(AppDriver.scrollToShow(last))
        assertFalse(shows("点击查看所有漫画"))
    }

    @Test
    fun movieSourceAsksForMembership() {
        openMain()
        tap("影视")
        assertTrue(waitFor { shows("影视源需成为会员后解锁") })
        assertFalse(shows("新番速递"))
    }

    @Test
    fun taskShortcutAsksForLoginFirst() {
        val main = openMain()
        tap("任务", exact = true)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun shortDramaFromHomeSearchesTheFirstSource() {
        val main = openMain()
        tap("短剧", exact = true)
        next(main)
        val dramas = data.getAsJsonArray("shortTvs").map { it.asJsonObject }
        // The genre tab shown first lists the dramas tagged with it.
        assertTrue(waitFor { dramas.any { shows(it.s("title")) } })
        // The top bar's second button (back, search) opens the search.
        tapPicture(1)
        assertTrue(waitFor { shows("七猫") })
        val found = dramas.first { it.s("sources").contains("dongman_fanqie") }
        submit(found.s("title").take(2))
        assertTrue(waitFor { shows(found.s("title")) && dramas.filter { it != found }.none { shows(it.s("title")) } })
    }

    @Test
    fun theHomeAsksForItsNativeAdAgainOnEachResumeWhileNoneFills() {
        ShadowLog.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java)
        AppDriver.open(main)
        assertTrue(waitFor { shows("今日推荐") })
        // The home ad's own no-fill line: "code;;message".
        fun asks() = ShadowLog.getLogs().count { it.msg == "${LiteAbstractAD.NO_FILL_CODE};;${LiteAbstractAD.NO_FILL_MSG}" }
        assertTrue(idleUntil { asks() == 1 })
        // A no fill starts no cooldown, so coming back to the home asks again.
        main.pause().resume()
        assertTrue(idleUntil { asks() == 2 })
    }

    @Test
    fun theHomeSendsTheConfigRequestOnlyOnce() {
        fun loads() = data.get("loads")?.asInt ?: 0
        openMain()
        assertTrue(idleUntil { loads() == 1 })
        // The next start of the main screen finds the request's time stored and sends nothing.
        AppDriver.closeAll()
        openMain()
        idleUntil(1000) { false }
        assertEquals(1, loads())
    }

    @Test
    fun categoryChosenWhileTheNextPageLoadsShowsOnlyItsAnimes() {
        openMain()
        val all = animes().sortedByDescending { it.s("year") }
        val hot = all.first { it.s("tags").contains("热血") }.s("title")
        // The second unfiltered page is held until a category has been chosen.
        val filter = AppDriver.server.handler("GET", "anime/filter")
        val asked = java.util.concurrent.CountDownLatch(1)
        val held = java.util.concurrent.CountDownLatch(1)
        val second = java.util.concurrent.atomic.AtomicReference<JsonObject>()
        AppDriver.server.route("GET", "anime/filter") { req ->
            val out = filter.handle(req)
            if (req.param("tag").isNullOrBlank() && req.intParam("page", 1) == 2) {
                second.set(out as JsonObject)
                asked.countDown()
                held.await(10, java.util.concurrent.TimeUnit.SECONDS)
            }
            out
        }
        try {
            tap("分类")
            assertTrue(waitFor { shows(all.first().s("title")) })
            // Scrolls down (to a text that never shows) until the next page is asked for.
            assertTrue(idleUntil { AppDriver.scrollToShow(hot + "-"); asked.count == 0L })
            tap("热血")
            held.countDown()
            // A title of the old filter's next page that the chosen category does not have.
            val other = second.get().getAsJsonArray("results").map { it.asJsonObject.s("title") }
                .first { title -> !all.first { it.s("title") == title }.s("tags").contains("热血") }
            assertTrue(waitFor { shows(hot) && !shows(other) })
        } finally {
            held.countDown()
            AppDriver.server.route("GET", "anime/filter", filter)
        }
    }
}
