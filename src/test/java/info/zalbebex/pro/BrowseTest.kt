package info.zalbebex.pro

import android.app.Activity
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.AppDriver.tapIcon
import info.zalbebex.pro.AppDriver.submit
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.util.ComicDownloadManager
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
import java.util.Calendar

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
    @Config(qualifiers = "w360dp-h2400dp")
    fun theSecondCategoryPageLoadsWhenTheListEndComesIntoView() {
        openMain()
        tap("分类")
        val all = animes().sortedByDescending { it.s("year") }
        // The first page holds 12; on a tall screen its end is in view at once.
        assertTrue(waitFor { shows(all[12].s("title")) })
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

    @Test
    fun wallpaperSearchShowsMatchingWallpapers() {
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
        Api.isDevelop = true
        try {
            val main = openMain()
            tap("我的")
            assertTrue(waitFor { shows("下载管理") })
            tap("下载管理")
            next(main)
            assertTrue(waitFor { shows("$comic 第1话") })
        } finally {
            Api.isDevelop = false
        }
    }

    @Test
    fun homeSourceServerErrorShowsTheFailure() {
        data.add("browseAnimes", JsonPrimitive("broken"))
        open()
        assertTrue(waitFor { shows("点击重试") })
        assertFalse(shows("今日推荐"))
    }
}
