package info.zalbebex.pro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import android.content.ClipboardManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import info.zalbebex.pro.start.SplashActivity1
import info.zalbebex.pro.ui.fragment.PanSearchFragment
import info.zalbebex.pro.ui.fragment.SearchFragment
import info.zalbebex.pro.util.cache.LastRequestCache
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.AdSettingActivity
import info.zalbebex.pro.ui.activity.AnimeDetailActivity
import info.zalbebex.pro.ui.activity.CollectionActivity
import info.zalbebex.pro.ui.activity.HistoryActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.PlayDetailActivity
import info.zalbebex.pro.util.cache.SettingCache
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import info.zalbebex.pro.ui.activity.ShareActivity
import info.zalbebex.pro.ui.fragment.InputDialogFragment
import info.zalbebex.pro.ui.fragment.CommentFragment
import info.zalbebex.pro.ui.adapter.CommentAdapter
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Detail page, favourites, history, comments and the invite page, from the main screen. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {

    companion object {
        /** The "hl-" site (AAFun) also answers on a second origin of the server, which no earlier loader claims. */
        @JvmStatic
        @BeforeClass
        fun afunSite() {
            val server = AppDriver.server.url()
            System.setProperty("zalbebex.site.afun_url", server.replace("127.0.0.1", "localhost") + "|" + server)
        }
    }

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    @After
    fun close() = AppDriver.closeAll()

    private val data get() = AppDriver.server.data()

    private fun login() = LoginHttp.login("vip@example.com", "pass1234").blockingFirst()

    /** Builds the activity that [from] started last. */
    private fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, Intent(next)).setup().get()
    }

    /** The texts inside one activity's own window. */
    private fun texts(a: Activity): List<String> = mutableListOf<String>().also { collect(a.window.decorView, it) }

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString().contains(text) && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the dialog button whose whole text is [text] (the dialog's message may contain it). */
    private fun tapExactly(text: String) {
        idleUntil(300) { false }
        fun button(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        android.view.WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { button(it) }.performClick()
    }

    /** Taps the entry [text] of the popup list on screen. */
    private fun tapPopupItem(text: String) {
        fun item(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text && v.parent is android.widget.AdapterView<*>) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { item(g.getChildAt(it)) } }
        val row = android.view.WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { item(it) }
        val list = row.parent as android.widget.AdapterView<*>
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        idleUntil(300) { false }
    }

    private fun catalogue(): List<JsonObject> =
        (data.getAsJsonArray("animes") + (data.getAsJsonArray("browseAnimes") ?: com.google.gson.JsonArray())).map { it.asJsonObject }

    /** Main screen [main] → home tab → the first catalogue anime shown → its detail page. */
    private fun openDetailFromHome(main: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get(),
                                   beforeTap: () -> Unit = {}): Pair<Activity, JsonObject> {
        assertTrue(idleUntil(30000) { catalogue().any { shows(it.get("title").asString) } })
        val anime = catalogue().first { shows(it.get("title").asString) }
        beforeTap()
        tap(anime.get("title").asString)
        val detail = follow(main)
        assertEquals(AnimeDetailActivity::class.java, detail.javaClass)
        return detail to anime
    }

    private fun lastEpisode(anime: JsonObject) = String.format("第%02d集", anime.get("episodes").asInt)

    @Test
    fun detailFromAFavouriteShowsItsEpisodes() {
        val (detail, anime) = openFavourite(3)
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        assertTrue(texts(detail).contains(anime.get("intro").asString))
        // No one has commented on it yet.
        assertTrue(texts(detail).contains("暂无评论"))
    }

    @Test
    fun aFavouriteFromTheHlSiteShowsTheEpisodesOfItsDetailPage() {
        val site = AppDriver.server.url().replace("127.0.0.1", "localhost")
        SettingCache.setVideoCore(0)
        val (detail, anime) = openFavourite(1, "$site/voddetail/101.html")
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        assertTrue(texts(detail).contains(anime.get("intro").asString))
        // A tap on an episode opens its play page on the site, whose player plays that episode
        // (the system player, which plays what ShadowMediaPlayer knows, as in PlayTest).
        val video = "${AppDriver.server.url()}/media/${anime.get("id").asInt}-1.m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(24 * 60 * 1000, 0))
        tap("第01集")
        val play = AppDriver.open(Robolectric.buildActivity(PlayDetailActivity::class.java, shadowOf(detail).nextStartedActivity))
        AppDriver.browse(play, "$site/vodplay/id/101/sid/1/nid/1.html")
        AppDriver.awaitPlaying(play, video)
    }

    /** Logged in, the seed anime [id] collected: main screen → 我的 → 我的收藏 → its row → its detail page. */
    private fun openFavourite(id: Int, url: String = AppDriver.server.url() + "/anime/$id"): Pair<Activity, JsonObject> {
        val (favourites, row, anime) = favouriteRow(id, url)
        row.performClick()
        return follow(favourites) to anime
    }

    /** Logged in, the seed anime [id] collected: main screen → 我的 → 我的收藏; the list and its row. */
    private fun favouriteRow(id: Int, url: String = AppDriver.server.url() + "/anime/$id"): Triple<Activity, View, JsonObject> {
        login()
        val anime = data.getAsJsonArray("animes").map { it.asJsonObject }.first { it.get("id").asInt == id }
        data.getAsJsonArray("collections").add(JsonObject().apply {
            addProperty("uid", 10002); addProperty("isComic", false); addProperty("type", 0)
            addProperty("title", anime.get("title").asString); addProperty("cover", anime.get("cover").asString)
            addProperty("url", url); addProperty("createTime", "2025-06-01 10:00:00")
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("我的收藏")
        val favourites = follow(main)
        assertTrue(idleUntil { texts(favourites).contains(anime.get("title").asString) })
        var row: View? = find(favourites.window.decorView, anime.get("title").asString)
        while (row != null && row.id != R.id.content) row = row.parent as? View
        return Triple(favourites, row!!, anime)
    }

    @Test
    fun aLongPressOnAFavouriteInTheListOffersItsOptions() {
        val (_, row, _) = favouriteRow(1)
        row.performLongClick()
        assertTrue(idleUntil { AppDriver.shows("删除收藏") })
    }

    /** The detail of seed anime 1, which has comments, opened as the favourites list opens it. */
    private fun openCommentedDetail(): Activity {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), AnimeDetailActivity::class.java)
            .putExtra("title", "星海旅人").putExtra("link", AppDriver.server.url() + "/anime/1")
        val detail = Robolectric.buildActivity(AnimeDetailActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { texts(detail).contains("飞船的画面太好看了") })
        return detail
    }

    private fun tapComment(detail: Activity, content: String) {
        var row: View? = find(detail.window.decorView, content)
        while (row != null && !row.isClickable) row = row.parent as? View
        row!!.performClick()
        idleUntil(300) { false }
    }

    @Test
    fun aReplyNamesTheCommentItAnswers() {
        login()
        val detail = openCommentedDetail()
        tapComment(detail, "第三集最好哭")
        tapPopupItem("回复")
        val input = (detail as AnimeDetailActivity).supportFragmentManager.fragments.filterIsInstance<InputDialogFragment>().single()
        input.requireDialog().findViewById<EditText>(R.id.edit_text)!!.setText("同感")
        input.requireDialog().findViewById<View>(R.id.btn_done)!!.performClick()
        assertTrue(idleUntil { texts(detail).any { it.contains("回复 @过期漫友") && it.contains("同感") } })
        val reply = data.getAsJsonArray("comments").map { it.asJsonObject }.last()
        assertEquals(10003, reply.get("replyUid").asInt)
    }

    @Test
    fun aReportedCommentIsCountedOnTheServer() {
        login()
        val detail = openCommentedDetail()
        tapComment(detail, "第三集最好哭")
        tapPopupItem("举报")
        assertTrue(idleUntil { shows("已收到您的举报") })
        assertEquals(1, data.getAsJsonArray("comments").map { it.asJsonObject }.first { it.get("id").asInt == 2 }.get("reportCount").asInt)
    }

    @Test
    fun commentsComeTwentyAtATimeNewestFirst() {
        val link = "/anime/" + catalogue().first().get("id").asInt
        for (i in 1..25) data.getAsJsonArray("comments").add(JsonObject().apply {
            addProperty("id", 100 + i); addProperty("uid", 10003); addProperty("nickname", "过期漫友"); addProperty("avatar", "")
            addProperty("content", "第${i}条评论"); addProperty("createTime", "2025-07-01 10:00:00"); addProperty("link", link)
            addProperty("detail", true); addProperty("reportCount", 0); addProperty("itemType", 0)
        })
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), AnimeDetailActivity::class.java)
            .putExtra("title", catalogue().first().get("title").asString).putExtra("link", AppDriver.server.url() + link)
        val detail = Robolectric.buildActivity(AnimeDetailActivity::class.java, intent).setup().get()
        val list = (detail as AnimeDetailActivity).supportFragmentManager.fragments.filterIsInstance<CommentFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = list.adapter as CommentAdapter
        assertTrue(idleUntil { adapter.data.size == 20 })
        assertEquals("第25条评论", adapter.data.first().content)
        // Scrolling to the end asks for the page below the last id shown.
        list.scrollToPosition(adapter.itemCount - 1)
        assertTrue(idleUntil { adapter.data.size == 27 }.also { if (!it) println("SCREEN " + adapter.data.map { it.content }) })
        assertEquals("飞船的画面太好看了", adapter.data.last().content)
    }

    @Test
    fun myOwnCommentCanBeDeletedFromCommentManagement() {
        login()
        val mine = data.getAsJsonArray("comments").map { it.asJsonObject }.first { it.get("uid").asInt == 10002 }
        val content = mine.get("content").asString
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("我的评论")
        val page = follow(main)
        var tab: View? = idleUntil { find(page.window.decorView, "我的评论") != null }.let { find(page.window.decorView, "我的评论") }
        while (tab != null && !tab.isClickable) tab = tab.parent as? View
        tab!!.performClick()
        assertTrue(idleUntil { texts(page).contains(content) }.also { if (!it) println("SCREEN " + texts(page)) })
        var row: View? = find(page.window.decorView, content)
        while (row != null && !row.isLongClickable) row = row.parent as? View
        row!!.performLongClick()
        tapExactly("删除")
        assertTrue(idleUntil { !texts(page).contains(content) })
        assertFalse(data.getAsJsonArray("comments").any { it.asJsonObject.get("content").asString == content })
    }

    @Test
    fun collectedOnTheDetailItIsUnderFavourites() {
        login()
        val (detail, anime) = openDetailFromHome()
        val title = anime.get("title").asString
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        shadowOf(detail).clickMenuItem(R.id.action_collect)
        assertTrue(idleUntil { data.getAsJsonArray("collections").any { it.asJsonObject.get("title").asString == title } })

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("我的收藏")
        val favourites = follow(main)
        assertEquals(CollectionActivity::class.java, favourites.javaClass)
        assertTrue(idleUntil { texts(favourites).contains(title) })
    }

    @Test
    fun collectWithoutLoginOpensTheLoginPage() {
        val (detail, anime) = openDetailFromHome()
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        shadowOf(detail).clickMenuItem(R.id.action_collect)
        idleUntil(500) { false }
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertEquals(0, data.getAsJsonArray("collections").size())
    }

    private fun history(title: String, time: String) = JsonObject().apply {
        addProperty("uid", 10002); addProperty("isComic", false); addProperty("title", title)
        addProperty("cover", "/img/anime1.png"); addProperty("url", "${AppDriver.server.url()}/anime/1")
        addProperty("latestPlayTitle", "第01集"); addProperty("latestPlayUrl", "${AppDriver.server.url()}/anime/1/1/$title")
        addProperty("createTime", time)
    }

    @Test
    fun historyListsWatchedItemsDeletesOneAndClearsAll() {
        login()
        data.getAsJsonArray("history").add(history("星海旅人", "2025-06-01 10:00:00"))
        data.getAsJsonArray("history").add(history("樱花食堂", "2025-06-02 10:00:00"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("播放记录")
        val page = follow(main)
        assertEquals(HistoryActivity::class.java, page.javaClass)
        assertTrue(idleUntil { texts(page).containsAll(listOf("星海旅人", "樱花食堂")) })
        // Newest first; the sort menu puts the oldest first.
        assertTrue(texts(page).indexOf("樱花食堂") < texts(page).indexOf("星海旅人"))
        shadowOf(page).clickMenuItem(R.id.item_sort_time)
        assertTrue(idleUntil { texts(page).indexOf("星海旅人") < texts(page).indexOf("樱花食堂") })

        var row: View? = find(page.window.decorView, "星海旅人")
        while (row != null && row.id != R.id.content) row = row.parent as? View
        row!!.performLongClick()
        assertTrue(idleUntil { !texts(page).contains("星海旅人") })
        assertEquals(listOf("樱花食堂"), data.getAsJsonArray("history").map { it.asJsonObject.get("title").asString })

        shadowOf(page).clickMenuItem(R.id.action_del)
        tap("确认删除")
        assertTrue(idleUntil { data.getAsJsonArray("history").isEmpty && !texts(page).contains("樱花食堂") })
    }

    @Test
    fun historyComesTwentyAtATimeAndTheListEndLoadsTheOlderOnes() {
        login()
        for (i in 1..25) data.getAsJsonArray("history").add(history("第${i}部", String.format("2025-06-%02d 10:00:00", i)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("播放记录")
        val list = follow(main).findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        assertTrue(idleUntil { adapter.data.size == 20 })
        list.scrollToPosition(adapter.itemCount - 1)
        assertTrue(idleUntil { adapter.data.size == 25 })
        assertEquals("第1部", (adapter.data.last() as info.zalbebex.pro.mvp.model.entity.Collection).title)
    }

    @Test
    fun aPostedCommentShowsUnderTheDetail() {
        login()
        val (detail, anime) = openDetailFromHome()
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        detail.findViewById<View>(R.id.fab_comment)!!.performClick()
        idleUntil(500) { false }
        val input = (detail as AnimeDetailActivity).supportFragmentManager.fragments.filterIsInstance<InputDialogFragment>().single()
        input.requireDialog().findViewById<EditText>(R.id.edit_text)!!.setText("追到最新一集了")
        input.requireDialog().findViewById<View>(R.id.btn_done)!!.performClick()
        assertTrue(idleUntil { texts(detail).contains("追到最新一集了") })
        val posted = data.getAsJsonArray("comments").map { it.asJsonObject }.last()
        assertEquals("追到最新一集了", posted.get("content").asString)
        assertEquals(anime.get("title").asString, posted.get("title").asString)
    }

    @Test
    fun sharePageShowsTheInviteCodeAndOpensThePoster() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("分享")
        val share = follow(main)
        assertEquals(ShareActivity::class.java, share.javaClass)
        assertTrue(idleUntil { texts(share).contains("VIP002") })
        tap("立即分享")
        tap("分享海报")
        assertTrue(idleUntil { shows("保存") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareFromTheDetailSendsItsTextAndDrawsThePosterWithTheInviteLink() {
        login()
        val code = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == "vip@example.com" }.get("shareCode").asString
        val (detail, anime) = openDetailFromHome()
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        shadowOf(detail).clickMenuItem(R.id.action_share)
        tap("系统分享")
        val sent = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("『${anime.get("title").asString}』") && text.contains(anime.get("intro").asString) && text.endsWith("?code=$code"))

        shadowOf(detail).clickMenuItem(R.id.action_share)
        tap("分享海报")
        val poster = { (android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { it.findViewById<ImageView>(R.id.ivPosterDisplay) }
            ?.drawable as? BitmapDrawable)?.bitmap }
        assertTrue(idleUntil(30000) { poster() != null })
        // The bottom bar's QR code reads as the user's invite link.
        val bar = IntArray(1080 * 400).also { poster()!!.getPixels(it, 0, 1080, 0, 1520, 1080, 400) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(1080, 400, bar))))
        assertTrue(read.text, read.text.endsWith("?code=$code"))
    }

    /** Ads on in the config, consent given on the splash, then a detail opened from the home. */
    private fun detailWithAdsOn(): Pair<Activity, JsonObject> {
        data.getAsJsonObject("appConfig").addProperty("loadAd2", true)
        val splash = AppDriver.open(Robolectric.buildActivity(SplashActivity1::class.java))
        assertTrue(idleUntil { shows("同意协议并继续") })
        tap("同意协议并继续")
        assertTrue(idleUntil { splash.isFinishing })
        val (detail, anime) = openDetailFromHome(follow(splash)) { ShadowLog.clear() }
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        return detail to anime
    }

    @Test
    fun withAdsOnTheFeedAndBothNativeSlotsGetNoFillAndThePageShowsNoAd() {
        val (detail, anime) = detailWithAdsOn()
        // The feed ad falls back to the native ad, and that to the second native slot: both answer no fill.
        fun noFills() = ShadowLog.getLogs().count { it.msg.startsWith("错误回调") }
        assertTrue(idleUntil { noFills() == 2 })
        idleUntil(500) { false }
        assertEquals(2, noFills())
        val ad = detail.findViewById<ViewGroup>(R.id.adContainer)!!
        assertEquals(View.GONE, ad.visibility)
        assertEquals(0, ad.childCount)
        assertTrue(texts(detail).contains(anime.get("intro").asString))
    }

    @Test
    fun aLifetimeMemberWhoSwitchedTheDetailAdOffLoadsNoAdThere() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val ads = Robolectric.buildActivity(AdSettingActivity::class.java).setup()
        tap("详情页横幅广告")
        ads.pause().stop().destroy()
        val detail = detailWithAdsOn().first
        idleUntil(1000) { false }
        assertEquals(0, ShadowLog.getLogs().count { it.msg.startsWith("错误回调") })
        assertEquals(View.GONE, detail.findViewById<ViewGroup>(R.id.adContainer)!!.visibility)
    }

    @Test
    fun theServerNoticeShowsOnTheDetailOnceTenMinutesHavePassed() {
        val notice = data.getAsJsonObject("notice").apply { addProperty("isError", true) }
        val (detail, _) = openDetailFromHome {
            // The main screen's first check only records its time; that check was 11 minutes ago.
            assertTrue(idleUntil { LastRequestCache.getLastRequestTime("check") != 0L })
            LastRequestCache.setLastRequestTime("check", System.currentTimeMillis() - 11 * 60 * 1000)
        }
        assertTrue(idleUntil { shows(notice.get("content").asString) })
        tapExactly(notice.get("btn3").asString)
        val clipboard = detail.getSystemService(ClipboardManager::class.java)!!
        assertEquals(notice.get("wxCode").asString, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theDetailTabsSearchTheTitleOnTheComicSiteAndTheNetDisks() {
        val (detail, anime) = openFavourite(1)
        val title = anime.get("title").asString
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        val onSite = data.getAsJsonObject("searchCatalog").getAsJsonArray("afun").map { it.asJsonObject.get("title").asString }
            .filter { it.contains(title) }.take(data.get("searchPageSize").asInt)
        assertTrue(showsOnTab(detail, "漫画", SearchFragment::class.java, onSite))
        // The net-disk tab lists the files of the first drive that has the title.
        val files = data.getAsJsonArray("diskFiles").map { it.asJsonObject }.filter { it.get("title").asString.contains(title) }
        val onFirstDrive = files.filter { it.get("source") == files.first().get("source") }.map { it.get("title").asString }
        assertTrue(showsOnTab(detail, "盘搜", PanSearchFragment::class.java, onFirstDrive))
    }

    @Test
    fun theSourceRowSearchesTheTitleOnTheOtherSources() {
        val (detail, anime) = openFavourite(1)
        val title = anime.get("title").asString
        assertTrue(idleUntil { texts(detail).contains(lastEpisode(anime)) })
        detail.findViewById<View>(R.id.ll_source)!!.performClick()
        val search = follow(detail)
        val onSite = data.getAsJsonObject("searchCatalog").getAsJsonArray("afun").map { it.asJsonObject.get("title").asString }
            .filter { it.contains(title) }.take(data.get("searchPageSize").asInt)
        assertTrue(idleUntil { texts(search).containsAll(onSite) }.also { if (!it) println("SCREEN " + texts(search)) })
    }

    /** Taps the detail page's tab [tab]; true once the page [type] shows all of [expected]. */
    private fun showsOnTab(detail: Activity, tab: String, type: Class<*>, expected: List<String>): Boolean {
        val tabs = detail.findViewById<TabLayout>(R.id.tabLayout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.view.performClick()
        val page = (detail as AnimeDetailActivity).supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()
        val shown = { mutableListOf<String>().also { collect(page, it) } }
        return idleUntil { shown().containsAll(expected) }.also { if (!it) println("SCREEN $tab " + shown()) }
    }

    @Test
    fun aSeekBarThumbIsBoughtWithPoints() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { shows("我的") }
        tap("我的")
        tap("任务中心")
        val task = follow(main)
        assertTrue(idleUntil { shows("进度条图标") })
        tap("进度条图标")
        val shop = follow(task)
        val grid = shop.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertTrue(idleUntil { grid.childCount > 3 })
        grid.getChildAt(3).performClick()
        shop.findViewById<View>(R.id.tv_update)!!.performClick()
        assertTrue(idleUntil { shows("2000积分兑换") })
        tapExactly("兑换")
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("uid").asInt == 10001 }
        assertTrue(idleUntil { user.has("thumbs") })
        assertEquals(listOf(3), user.getAsJsonArray("thumbs").map { it.asInt })
        assertEquals(10000, user.get("score").asInt)
    }

    @Test
    fun aLinkTheServerCannotLoadShowsTheLoadFailure() {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), AnimeDetailActivity::class.java)
            .putExtra("title", "不存在").putExtra("link", "${AppDriver.server.url()}/anime/999")
        Robolectric.buildActivity(AnimeDetailActivity::class.java, intent).setup()
        assertTrue(idleUntil { shows("加载失败!") })
        assertFalse(shows("第01集"))
    }
}
