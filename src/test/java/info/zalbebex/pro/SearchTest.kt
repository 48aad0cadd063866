package info.zalbebex.pro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.AppDriver.tapIcon
import info.zalbebex.pro.AppDriver.type
import info.zalbebex.pro.AppDriver.typeAt
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager
import info.zalbebex.pro.ui.activity.EditRuleActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.RuleListActivity
import info.zalbebex.pro.ui.activity.SearchActivity
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.ui.compose.RuleEditViewModel
import info.zalbebex.pro.ui.compose.RuleEditViewModelFactory
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The search screen's jobs against the replacement server and the sites it serves; the rule editor. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class SearchTest {

    private val data get() = AppDriver.server.data()

    @Before
    fun server() {
        AppDriver.server.reset()
        // The rule store is one per process: start each test without local rules.
        LocalRuleCacheManager.getInstance().ruleMetas.forEach { LocalRuleCacheManager.getInstance().deleteRule(it.domain) }
        // The rule list is fetched at most every 10 s: each test's main screen fetches the server's.
        info.zalbebex.pro.util.cache.LastRequestCache.setLastRequestTime("search", 0L)
    }

    /** Lets started animations end, so that Compose's shared frame dispatch is not left waiting on this test's frames. */
    @org.junit.After
    fun settle() {
        idleUntil(1500) { false }
    }

    /** The main screen, then its [entry] ("搜索" bar or a shortcut) to the search screen. */
    private fun openSearch(entry: String = "搜索"): SearchActivity = openSearchScreen(entry).get()

    private fun openSearchScreen(entry: String = "搜索"): org.robolectric.android.controller.ActivityController<SearchActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val names = data.getAsJsonArray("searchRules").map { it.asJsonObject.get("name").asString }
        assertTrue(idleUntil { shows(entry) && SearchRuleCache.getSearchRules().map { it.name } == names })
        tap(entry)
        var intent: Intent? = shadowOf(controller.get()).nextStartedActivity
        while (intent != null && intent.component?.className != SearchActivity::class.java.name) {
            intent = shadowOf(controller.get()).nextStartedActivity
        }
        controller.pause().stop().destroy()
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun submit(activity: Activity, query: String) {
        find(activity.window.decorView, SearchView::class.java)!!.setQuery(query, true)
    }

    private fun textsIn(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.isShown && view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view.isShown && view is ViewGroup) for (i in 0 until view.childCount) textsIn(view.getChildAt(i), out)
        return out
    }

    /** The view of the tab on screen. */
    private fun page(activity: SearchActivity): View =
        activity.supportFragmentManager.fragments.first { it.isResumed && it.view != null }.requireView()

    private fun pageTexts(activity: SearchActivity) = textsIn(page(activity))

    /** Whether a toast containing [text] was shown; a later toast may already stand over it. */
    private fun toasted(text: String): Boolean = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.contains(text) == true }

    /** The titles the "hl-" site lists for [key], in order. */
    private fun siteTitles(site: String, key: String) = data.getAsJsonObject("searchCatalog").getAsJsonArray(site)
        .map { it.asJsonObject.get("title").asString }.filter { it.contains(key) }

    private val pageSize get() = data.get("searchPageSize").asInt

    /** The web page screen (AgentWebActivity2) that [from] started: its intent, controller and WebView. */
    private fun webScreen(from: Activity): Triple<Intent, ActivityController<AgentWebActivity2>, android.webkit.WebView> {
        var intent: Intent? = null
        assertTrue(idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null })
        assertEquals(AgentWebActivity2::class.java.name, intent!!.component!!.className)
        val screen = Robolectric.buildActivity(AgentWebActivity2::class.java, intent).setup()
        return Triple(intent!!, screen, find(screen.get().window.decorView, android.webkit.WebView::class.java)!!)
    }

    @Test
    fun searchATitleShowsTheRuleSourcesResultsAndLogsIt() {
        val activity = openSearch()
        submit(activity, "星海")
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil { pageTexts(activity).containsAll(first) })
        assertTrue(data.getAsJsonArray("searchLog").map { it.asJsonObject }
            .any { it.get("keyword").asString == "星海" && it.get("type").asString == "ANIME" })
    }

    @Test
    fun nextPageAppendsTheFollowingPageUntilTheSourceEnds() {
        val activity = openSearch()
        submit(activity, "星海")
        val all = siteTitles("afun", "星海")
        assertTrue(all.size > pageSize)
        assertTrue(idleUntil(30000) { pageTexts(activity).containsAll(all) })
        val list = page(activity).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as info.zalbebex.pro.ui.adapter.SearchAdapter
        assertTrue(idleUntil { list.loadMoreModule.loadMoreStatus == com.chad.library.adapter.base.loadmore.LoadMoreStatus.End })
        assertEquals(all, list.data.map { it.title })
    }

    @Test
    fun suggestionsWhileTypingComeFromTheServer() {
        val activity = openSearch()
        find(activity.window.decorView, SearchView::class.java)!!.setQuery("星海", false)
        val expected = data.getAsJsonObject("searchCatalog").entrySet().flatMap { e -> e.value.asJsonArray.map { it.asJsonObject.get("title").asString } }
            .filter { it.contains("星海") }
        assertTrue(idleUntil { expected.all { shows(it) } })
        assertFalse(shows("樱花食堂 (国语)"))
    }

    @Test
    fun hotWordsAreTheMostSearchedWordsOfTheType() {
        openSearch()
        val counts = data.getAsJsonArray("searchLog").map { it.asJsonObject }.filter { it.get("type").asString == "ANIME" }
            .groupingBy { it.get("keyword").asString }.eachCount()
        assertTrue(idleUntil { shows("热门") || counts.keys.all { shows(it) } })
        assertTrue(idleUntil { counts.keys.all { shows(it) } })
        assertFalse(shows("猫咪侦探社"))
    }

    @Test
    fun historyChipsKeepSubmittedWords() {
        val first = openSearchScreen()
        submit(first.get(), "剑影")
        first.pause().stop().destroy()
        val activity = openSearch()
        assertTrue(idleUntil { findChip(activity.window.decorView, "剑影") != null })
    }

    private fun findChip(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.tag == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findChip(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** "星海" searched on the VIP tab, until both its sources (the "hl-" site and the JSON API) are listed beside the results. */
    private inner class VipSearch {
        val activity = openSearch().also { submit(it, "星海"); tap("VIP") }
        val sources get() = page(activity).findViewById<RecyclerView>(R.id.rv_resource)!!
        val results get() = page(activity).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as info.zalbebex.pro.ui.adapter.SearchAdapter
        /** The "hl-" site's position in the source list; the API's is the other. */
        val site get() = (sources.adapter as info.zalbebex.pro.ui.adapter.SearchResourceAdapter).data.indexOfFirst { it.requestLink.contains("/afun/") }

        init {
            assertTrue(idleUntil(30000) { sources.adapter!!.itemCount == 2 && sources.childCount == 2 })
        }

        fun pick(position: Int) = sources.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        /** Picks the source at [position] and waits until its list has no more pages. */
        fun pageToEnd(position: Int) {
            pick(position)
            assertTrue(idleUntil(30000) { results.loadMoreModule.loadMoreStatus == com.chad.library.adapter.base.loadmore.LoadMoreStatus.End })
        }
    }

    /** Holds the "hl-" site's search pages that [holds] picks, until [release] (at most 10 s); [restore] gives the route back. */
    private class HeldPages(holds: (stubs.server.ApiServer.Req) -> Boolean) {
        val asked = java.util.concurrent.atomic.AtomicInteger()
        val answered = java.util.concurrent.atomic.AtomicInteger()
        private val latch = java.util.concurrent.CountDownLatch(1)
        private val pages = AppDriver.server.handler("GET", "afun/search")

        init {
            AppDriver.server.route("GET", "afun/search") { req ->
                if (!holds(req)) pages.handle(req)
                else try { asked.incrementAndGet(); latch.await(10, java.util.concurrent.TimeUnit.SECONDS); pages.handle(req) } finally { answered.incrementAndGet() }
            }
        }

        fun release() = latch.countDown()

        fun restore() {
            release()
            AppDriver.server.route("GET", "afun/search", pages)
        }
    }

    @Test
    fun switchingTheSourceShowsThatSourcesResults() {
        val search = VipSearch()
        val siteFirst = siteTitles("afun", "星海").take(pageSize)
        val apiFirst = siteTitles("api", "星海").take(pageSize)
        val seen = mutableListOf<List<String>>()
        for (i in 0 until 2) {
            search.pick(i)
            idleUntil(2000) { false }
            val texts = pageTexts(search.activity)
            seen.add(if (texts.containsAll(siteFirst) && !texts.containsAll(apiFirst)) siteFirst else if (texts.containsAll(apiFirst) && !texts.containsAll(siteFirst)) apiFirst else texts)
        }
        assertEquals(setOf(siteFirst, apiFirst), seen.toSet())
        // The site's source paged to its end, the other one picked, then the site's again: its pages as they stood.
        val site = search.site
        for (position in listOf(site, 1 - site, site)) search.pageToEnd(position)
        assertEquals(siteTitles("afun", "星海"), search.results.data.map { it.title })
    }

    @Test
    fun aNextPageThatLandsAfterSwitchingSourceStaysOutOfTheOtherSourcesList() {
        // The site's second page is held until the other source is shown.
        val held = HeldPages { it.intParam("page", 1) >= 2 }
        try {
            val search = VipSearch()
            val site = search.site
            search.pick(site)
            assertTrue(idleUntil { held.asked.get() > 0 })
            search.pick(1 - site)
            held.release()
            assertTrue(idleUntil { held.answered.get() == held.asked.get() })
            idleUntil(1000) { false }
            val list = search.results
            assertEquals(siteTitles("api", "星海").take(list.data.size), list.data.map { it.title })
            search.pageToEnd(site)
            assertEquals(siteTitles("afun", "星海"), list.data.map { it.title })
        } finally {
            held.restore()
        }
    }

    @Test
    fun diskSearchWithAFileTypeFilterShowsOnlyThatType() {
        val activity = openSearch("资源")
        submit(activity, "星海旅人")
        tap("云盘")
        val files = data.getAsJsonArray("diskFiles").map { it.asJsonObject }.filter { it.get("title").asString.contains("星海旅人") }
        assertTrue(idleUntil { pageTexts(activity).contains(files.first().get("title").asString) })
        tap("类型")
        tap("音乐")
        val music = files.filter { it.get("fileType").asString == "音乐" }.map { it.get("title").asString }
        val others = files.filter { it.get("fileType").asString != "音乐" }.map { it.get("title").asString }
        assertTrue(idleUntil { pageTexts(activity).containsAll(music) && others.none { pageTexts(activity).contains(it) } })
    }

    @Test
    fun comicsSearchHasItsOneTabAndSearchesTheComicSources() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(idleUntil { shows("漫画") })
        tap("漫画", exact = true)
        assertTrue(idleUntil { runCatching { tapIcon("Search") }.isSuccess })
        var intent: Intent? = shadowOf(main.get()).nextStartedActivity
        while (intent != null && intent.component?.className != SearchActivity::class.java.name) intent = shadowOf(main.get()).nextStartedActivity
        main.pause().stop().destroy()
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        submit(search, "星海")
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil { pageTexts(search).containsAll(first) })
        assertFalse(shows("本地仓库"))
        assertTrue(data.getAsJsonArray("searchLog").map { it.asJsonObject }
            .any { it.get("keyword").asString == "星海" && it.get("type").asString == "COMICS" })
    }

    @Test
    fun netDiskSearchShowsTheFirstDrivesFilesAndTheOthersFromTheSide() {
        val activity = openSearch("资源")
        submit(activity, "星海旅人")
        val files = data.getAsJsonArray("diskFiles").map { it.asJsonObject }.filter { it.get("title").asString.contains("星海旅人") }
        val drive = files.first().get("source").asString
        val mine = files.filter { it.get("source").asString == drive }.map { it.get("title").asString }
        val others = files.filter { it.get("source").asString != drive }.map { it.get("title").asString }
        assertTrue(idleUntil { pageTexts(activity).containsAll(mine) })
        assertTrue(others.none { pageTexts(activity).contains(it) })
        // Every drive stands in the list at the side; picking the last one shows its files.
        val drives = files.map { it.get("source").asString }.distinct()
        val sources = page(activity).findViewById<RecyclerView>(R.id.rv_resource)!!
        assertTrue(idleUntil { sources.isShown && sources.childCount == drives.size })
        sources.findViewHolderForAdapterPosition(drives.size - 1)!!.itemView.performClick()
        val last = files.filter { it.get("source").asString == drives.last() }.map { it.get("title").asString }
        assertTrue(idleUntil { pageTexts(activity).containsAll(last) && mine.none { pageTexts(activity).contains(it) } })
    }

    @Test
    fun aSavedRuleIsOpenedFromTheListAndDeleted() {
        val rules = LocalRuleCacheManager.getInstance()
        rules.addOrUpdateRule(rules.importRuleFromJson("""{"siteName":"星海小站","domain":"$site","siteType":0,"searchUrl":"/afun/search?wd={key}&page={page}",""" +
            """"search":{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href"}}"""))
        val search = openSearch()
        submit(search, "星海")
        tap("本地仓库")
        assertTrue(idleUntil { pageTexts(search).contains("星海小站") })
        page(search).findViewById<View>(R.id.fab_rule_manager)!!.performClick()
        val list = Robolectric.buildActivity(RuleListActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        assertTrue(idleUntil { shows(site) })
        tap("星海小站")
        val editor = Robolectric.buildActivity(EditRuleActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(idleUntil { shows("删除") })
        val state = ViewModelProvider(editor, RuleEditViewModelFactory(site))[RuleEditViewModel::class.java].state
        assertEquals("ul.hl-one-list > li", com.google.gson.JsonParser.parseString(state.value.searchJson).asJsonObject.get("list").asString)
        tap("删除")
        assertTrue(idleUntil { editor.isFinishing })
        assertEquals(null, rules.getRuleByDomain(site))
    }

    @Test
    fun anOwnSearchSiteIsAddedAndSearched() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        data.getAsJsonArray("searchRules").add(JsonObject().apply { addProperty("type", "MINE"); addProperty("name", "我的") })
        val search = openSearch()
        submit(search, "星海")
        tap("我的")
        assertTrue(idleUntil { pageTexts(search).contains("还没有添加搜索规则") })
        // The server's own "hl-" site, which the app has a parser for.
        tap("还没有添加搜索规则")
        val add = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        add.inputEditText!!.setText(AppDriver.server.url())
        add.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(idleUntil { toasted("添加成功") })
        assertEquals(AppDriver.server.url(), user("lifetime@example.com").getAsJsonArray("searchSites")[0].asString)
        // The same word is not searched again: the person searches the full title.
        submit(search, "星海旅人")
        val first = siteTitles("afun", "星海旅人").take(pageSize)
        assertTrue(idleUntil { pageTexts(search).containsAll(first) })
    }

    @Test
    fun anOwnSearchSiteIsRemovedFromTheSources() {
        // Two sites added before: the server's "hl-" site and another one, which a local rule reads.
        ownSites(AppDriver.server.url(), site)
        val search = openSearch()
        submit(search, "星海")
        tap("我的")
        val sources = { page(search).findViewById<RecyclerView>(R.id.rv_resource)!! }
        assertTrue(idleUntil(30000) { sources().adapter!!.itemCount == 2 && sources().childCount == 2 })
        // A long press on the other site's source removes it.
        val position = (sources().adapter as info.zalbebex.pro.ui.adapter.SearchResourceAdapter).data.indexOfFirst { it.requestLink.startsWith(site) }
        sources().findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        val remove = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertTrue(remove.contentView!!.text.contains("移除该搜索源"))
        remove.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(idleUntil { user("lifetime@example.com").getAsJsonArray("searchSites").map { it.asString } == listOf(AppDriver.server.url()) })
        // The tab searches again: the one site left fills it, with no source list at the side.
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil(30000) { !sources().isShown && pageTexts(search).containsAll(first) })
    }

    /** The member signed in, with own search sites [sites] (tab "我的"); a local rule reads [site], the "hl-" site under another origin. */
    private fun ownSites(vararg sites: String) {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        data.getAsJsonArray("searchRules").add(JsonObject().apply { addProperty("type", "MINE"); addProperty("name", "我的") })
        user("lifetime@example.com").add("searchSites", com.google.gson.JsonArray().apply { sites.forEach { add(it) } })
        val rules = LocalRuleCacheManager.getInstance()
        rules.addOrUpdateRule(rules.importRuleFromJson("""{"siteName":"星海小站","domain":"$site","siteType":0,"searchUrl":"/afun/search?wd={key}&page={page}",""" +
            """"search":{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href"}}"""))
    }

    @Test
    fun anOwnSiteAddedSinceIsListedBesideTheFirstOnTheNextSearch() {
        ownSites(AppDriver.server.url())
        val search = openSearch()
        submit(search, "剑影")
        tap("我的")
        // One site: its title, then the next page, which ends the list.
        val list = page(search).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as info.zalbebex.pro.ui.adapter.SearchAdapter
        assertTrue(idleUntil(30000) { pageTexts(search).contains("剑影江湖") && list.loadMoreModule.loadMoreStatus == com.chad.library.adapter.base.loadmore.LoadMoreStatus.End })
        // A second site added since; the next search, within seconds, lists both sites at the side.
        user("lifetime@example.com").getAsJsonArray("searchSites").add(site)
        submit(search, "星海")
        val sources = { page(search).findViewById<RecyclerView>(R.id.rv_resource)!! }
        assertTrue(idleUntil(30000) { sources().adapter!!.itemCount == 2 && sources().childCount == 2 })
        assertTrue(idleUntil { pageTexts(search).containsAll(siteTitles("afun", "星海").take(pageSize)) })
    }

    @Test
    fun aNewSearchDropsPagesOfTheLastSearchThatLandAfterIt() {
        // One own site that pages; the first tab searches the JSON API alone, so that the site's next pages are the own tab's.
        ownSites(AppDriver.server.url())
        data.getAsJsonObject("searchSources").add("DEFAULT", com.google.gson.JsonArray().apply { add("api") })
        // The first search's next page is held until the second search has begun.
        val held = HeldPages { it.intParam("page", 1) >= 2 && it.param("wd") == "星海" }
        try {
            val search = openSearch()
            submit(search, "星海")
            tap("我的")
            assertTrue(idleUntil(30000) { held.asked.get() > 0 })
            // A second site added since, and a new search while the first one's page waits.
            user("lifetime@example.com").getAsJsonArray("searchSites").add(site)
            submit(search, "星海旅人")
            idleUntil(500) { false }
            held.release()
            val sources = { page(search).findViewById<RecyclerView>(R.id.rv_resource)!! }
            assertTrue(idleUntil(30000) { sources().adapter!!.itemCount == 2 && pageTexts(search).containsAll(siteTitles("afun", "星海旅人").take(pageSize)) })
            idleUntil(2000) { false }
            assertEquals(2, sources().adapter!!.itemCount)
            val list = page(search).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as info.zalbebex.pro.ui.adapter.SearchAdapter
            assertTrue(list.data.all { it.title.contains("星海旅人") })
        } finally {
            held.restore()
        }
    }

    @Test
    fun aDriveOfSeveralPickedOnTheCloudTabKeepsItsFilesAtTheListsEnd() {
        // The cloud tab's search answers one group per drive, each with more to come.
        val pages = AppDriver.server.handler("POST", "search/disk2")
        val answers = mutableListOf<List<Map<String, Any?>>>()
        AppDriver.server.route("POST", "search/disk2") { req ->
            @Suppress("UNCHECKED_CAST")
            val files = (pages.handle(req) as List<Map<String, Any?>>)[0]["results"] as List<Map<String, Any?>>
            files.groupBy { (it["netDiskInfo"] as Map<*, *>)["name"] }
                .map { (drive, items) -> mapOf("requestLink" to drive, "page" to 1, "hasMore" to true, "results" to items) }
                .also { answers.add(it) }
        }
        try {
            val activity = openSearch("资源")
            submit(activity, "星海旅人")
            tap("云盘")
            val sources = { page(activity).findViewById<RecyclerView>(R.id.rv_resource)!! }
            assertTrue(idleUntil { answers.isNotEmpty() && sources().isShown && sources().childCount == answers[0].size })
            val titles = { i: Int -> (answers[0][i]["results"] as List<*>).map { (it as Map<*, *>)["title"] as String } }
            // The last drive picked, then its list scrolled to the end.
            sources().findViewHolderForAdapterPosition(answers[0].size - 1)!!.itemView.performClick()
            val results = page(activity).findViewById<RecyclerView>(R.id.recyclerView)!!
            results.scrollToPosition(results.adapter!!.itemCount - 1)
            idleUntil(2000) { false }
            assertEquals(1, answers.size)
            assertTrue(pageTexts(activity).containsAll(titles(answers[0].size - 1)))
            assertTrue(titles(0).none { pageTexts(activity).contains(it) })
        } finally {
            AppDriver.server.route("POST", "search/disk2", pages)
        }
    }

    @Test
    fun aMagnetResultsLinkIsCopied() {
        val activity = openSearch("资源")
        submit(activity, "樱花食堂")
        val file = data.getAsJsonArray("diskFiles").map { it.asJsonObject }.first { it.has("magnet") }
        val title = file.get("title").asString
        assertTrue(idleUntil { pageTexts(activity).contains(title) })
        tap(title)
        assertTrue(idleUntil { shows("复制磁力链接") })
        tap("复制磁力链接")
        assertEquals(file.get("magnet").asString, clipboard())
    }

    @Test
    fun aMemberOpensADiskResultsSharePageAndOthersAreAskedToDonate() {
        val activity = openSearch("资源")
        submit(activity, "星海旅人")
        tap("云盘")
        val file = data.getAsJsonArray("diskFiles").map { it.asJsonObject }.first { it.get("title").asString.contains("星海旅人") }
        val title = file.get("title").asString
        assertTrue(idleUntil { pageTexts(activity).contains(title) })
        tap(title)
        assertTrue(idleUntil { shows("会员专属") })
        tap("取消")
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        tap(title)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(info.zalbebex.pro.tools.activity.AgentWebActivity2::class.java.name, intent.component!!.className)
        // The link is the drive's share page of that file.
        assertEquals(title, org.jsoup.Jsoup.connect(intent.getStringExtra("url")!!).get().selectFirst("h1")!!.text())
    }

    /** From the 本地仓库 tab's empty view through the rule list to the editor, as a person adds a site. */
    private fun openNewRuleEditor(search: SearchActivity): EditRuleActivity = newRuleEditor(openRuleList(search)).get()

    private fun openRuleList(search: SearchActivity): RuleListActivity {
        submit(search, "星海")
        tap("本地仓库")
        assertTrue(idleUntil { shows("还没有搜索规则") })
        tap("还没有搜索规则")
        val list = Robolectric.buildActivity(RuleListActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        assertTrue(idleUntil { shows("本地规则") })
        return list
    }

    private fun newRuleEditor(list: RuleListActivity): org.robolectric.android.controller.ActivityController<EditRuleActivity> {
        tapIcon("添加规则")
        val editor = Robolectric.buildActivity(EditRuleActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        assertTrue(idleUntil { shows("基础信息") })
        return editor
    }

    /** The same server under another origin, as a site of its own. */
    private val site get() = AppDriver.server.url().replace("127.0.0.1", "localhost")

    @Test
    fun aLocalRuleAddedInTheEditorIsSearchedInTheLocalTab() {
        val search = openSearch()
        val editor = openNewRuleEditor(search)
        type("站点名称", "星海小站")
        type("域名", site)
        type("搜索链接模板", "/afun/search?wd={key}&page={page}")
        typeAt(3, """{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href"}""")
        tap("保存")
        assertTrue(idleUntil { editor.isFinishing })
        assertEquals("星海小站", LocalRuleCacheManager.getInstance().getSiteNameByDomain(site))
        submit(search, "星海")
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil { pageTexts(search).containsAll(first) && pageTexts(search).contains("星海小站") })
    }

    /** The text on the clipboard. */
    private fun clipboard(): String? = (RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE)
        as android.content.ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Opens the editor's "⋮" menu and taps its item [item]. While the menu's popup is up, Compose asks
     * for a frame on every frame here, so frames run only as the test's clock moves.
     */
    private fun menu(item: String) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        tap("⋮")
        assertTrue(idleUntil { shows(item) })
        tap(item)
        assertTrue(idleUntil { !shows("复制规则") })
        org.robolectric.shadows.ShadowChoreographer.setPaused(false)
    }

    @Test
    fun aRuleIsCopiedFromOneEditorAndImportedInAnother() {
        val list = openRuleList(openSearch())
        val first = newRuleEditor(list)
        type("站点名称", "星海小站")
        type("域名", site)
        type("搜索链接模板", "/afun/search?wd={key}&page={page}")
        typeAt(3, """{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href"}""")
        menu("复制规则")
        val json = com.google.gson.JsonParser.parseString(clipboard()).asJsonObject
        assertEquals(site, json.get("domain").asString)
        assertEquals("ul.hl-one-list > li", json.getAsJsonObject("search").get("list").asString)
        first.pause().stop().destroy()
        // A new rule: its editor takes the copied rule through the import dialog.
        val second = newRuleEditor(list).get()
        menu("导入规则")
        assertTrue(idleUntil { shows("取消") })
        typeAt(5, clipboard()!!)
        tap("导入", exact = true, last = true)
        assertTrue(idleUntil { shows("导入成功") && !shows("取消") })
        val state = ViewModelProvider(second, RuleEditViewModelFactory(null))[RuleEditViewModel::class.java].state.value
        assertEquals(listOf("星海小站", site), listOf(state.siteName, state.domain))
        assertEquals(json.get("search"), com.google.gson.JsonParser.parseString(state.searchJson))
    }

    @Test
    fun aBadRuleJsonIsNotImported() {
        openNewRuleEditor(openSearch())
        type("站点名称", "星海小站")
        menu("导入规则")
        assertTrue(idleUntil { shows("取消") })
        typeAt(5, "{\"siteName\": ")
        tap("导入", exact = true, last = true)
        assertTrue(idleUntil { shows("导入失败") && shows("取消") })
    }

    private fun user(email: String): JsonObject = data.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("email").asString == email }

    @Test
    fun aRuleIsGeneratedFromAServedSearchPage() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val score = user("lifetime@example.com").get("score").asInt
        val editor = openNewRuleEditor(openSearch())
        tap("AI智能")
        assertTrue(idleUntil { shows("目标网址") })
        type("目标网址", "$site/afun/search?wd=%E6%98%9F%E6%B5%B7&page=1")
        assertTrue(idleUntil { shows("生成") })
        tap("生成")
        assertTrue(idleUntil { shows("是否继续") })
        tap("确定")
        // The generated rule goes into the section's JSON editor.
        val state = ViewModelProvider(editor, RuleEditViewModelFactory(null))[RuleEditViewModel::class.java].state
        assertTrue(idleUntil { state.value.searchEditMode == info.zalbebex.pro.ui.compose.SectionEditMode.JSON })
        val rule = com.google.gson.JsonParser.parseString(state.value.searchJson).asJsonObject
        assertEquals("ul.hl-one-list > li.hl-list-item", rule.get("list").asString)
        assertEquals("a.hl-item-thumb@title", rule.get("title").asString)
        assertEquals("a.hl-item-thumb@href", rule.get("link").asString)
        assertEquals(score - 1000, user("lifetime@example.com").get("score").asInt)
    }

    @Test
    fun aDetailRuleIsGeneratedFromAServedDetailPage() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val editor = openNewRuleEditor(openSearch())
        // The second section's mode switch: the detail page.
        tap("AI智能", last = true)
        assertTrue(idleUntil { shows("目标网址") })
        val url = "$site/voddetail/101.html"
        type("目标网址", url)
        assertTrue(idleUntil { shows("生成") })
        tap("生成")
        assertTrue(idleUntil { shows("是否继续") })
        tap("确定")
        val state = ViewModelProvider(editor, RuleEditViewModelFactory(null))[RuleEditViewModel::class.java].state
        assertTrue(idleUntil { state.value.detailEditMode == info.zalbebex.pro.ui.compose.SectionEditMode.JSON })
        // The rule finds the page's episodes: those of the catalogue anime of that title.
        val rule = com.google.gson.JsonParser.parseString(state.value.detailJson).asJsonObject
        val episodes = org.jsoup.Jsoup.connect(url).get().select(rule.get("episodeList").asString).select(rule.get("episodeName").asString)
        val anime = data.getAsJsonArray("animes").map { it.asJsonObject }.first { it.get("title").asString == "星海旅人" }
        assertEquals(anime.get("episodes").asInt, episodes.size)
        assertEquals("第01集", episodes[0].text())
    }

    @Test
    fun aSearchPageBehindACheckIsResubmittedOnceTheCheckIsPassed() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val score = user("lifetime@example.com").get("score").asInt
        val editor = openNewRuleEditor(openSearch())
        tap("AI智能")
        assertTrue(idleUntil { shows("目标网址") })
        val url = "$site/check/search?wd=%E6%98%9F%E6%B5%B7&page=1"
        type("目标网址", url)
        assertTrue(idleUntil { shows("生成") })
        tap("生成")
        assertTrue(idleUntil { shows("是否继续") })
        tap("确定")
        // The generator saw a check page: the editor opens it in the web page screen.
        val (intent, webScreen, web) = webScreen(editor)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The person passes the check, and the page shows the results.
        val passed = org.jsoup.Jsoup.connect("$site/check/pass").execute().cookies()
        val checked = org.jsoup.Jsoup.connect(url).cookies(passed).get().outerHtml()
        shadowOf(web).webViewClient.onPageFinished(web, url)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(com.google.gson.Gson().toJson(checked))
        webScreen.get().onBackPressed()
        assertTrue(webScreen.get().isFinishing)
        shadowOf(editor).receiveResult(intent, shadowOf(webScreen.get()).resultCode, shadowOf(webScreen.get()).resultIntent)
        val state = ViewModelProvider(editor, RuleEditViewModelFactory(null))[RuleEditViewModel::class.java].state
        assertTrue(idleUntil { state.value.searchEditMode == info.zalbebex.pro.ui.compose.SectionEditMode.JSON })
        val rule = com.google.gson.JsonParser.parseString(state.value.searchJson).asJsonObject
        val titles = org.jsoup.Jsoup.parse(checked).select(rule.get("list").asString).map { it.selectFirst(rule.get("title").asString.substringBefore("@"))!!.attr("title") }
        assertEquals(siteTitles("afun", "星海").take(pageSize), titles)
        assertEquals(score - 1000, user("lifetime@example.com").get("score").asInt)
    }

    @Test
    fun aSourceThatAsksForACheckIsPassedInTheSheet() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val search = openSearch()
        submit(search, "星海")
        val rule = """{"siteName":"验证站","domain":"${AppDriver.server.url()}","siteType":0,"searchUrl":"/check/search?wd={key}&page={page}",""" +
            """"search":{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href","captcha":{"selector":"div.verify-box","keyword":"验证"}}}"""
        LocalRuleCacheManager.getInstance().addOrUpdateRule(LocalRuleCacheManager.getInstance().importRuleFromJson(rule))
        tap("本地仓库")
        assertTrue(idleUntil { pageTexts(search).any { it.contains("需要搜索验证") } })
        // The item opens the source in a sheet; the person passes the check there.
        tap("需要搜索验证")
        val web = android.view.WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { find(it, android.webkit.WebView::class.java) }
        val link = shadowOf(web).lastLoadedUrl
        assertTrue(link.startsWith(AppDriver.server.url() + "/check/search"))
        val passed = org.jsoup.Jsoup.connect(AppDriver.server.url() + "/check/pass").execute().cookies()
        // Loaded far enough, the app asks the page for its HTML through the bridge.
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 60)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("didi_control.getHtml("))
        (shadowOf(web).getJavascriptInterface("didi_control") as info.zalbebex.pro.util.JsInterface)
            .getHtml(org.jsoup.Jsoup.connect(link).cookies(passed).get().selectFirst("html")!!.html())
        // The checked page's results stand in place of the check item; a later page that loads more may ask again, below them.
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil {
            pageTexts(search).let { t -> t.containsAll(first) && t.indexOfFirst { it.contains("需要搜索验证") }.let { it < 0 || it > t.indexOf(first.last()) } }
        })
    }

    /**
     * Plays the web view's engine for the page [url] it goes to: the page is fetched with the
     * view's cookies, the cookies it sets are kept, and the page is finished.
     */
    private fun webViewLoads(web: android.webkit.WebView, url: String) {
        val cookies = android.webkit.CookieManager.getInstance()
        val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        cookies.getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
        connection.inputStream.use { it.readBytes() }
        connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten().forEach { cookies.setCookie(url, it) }
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }

    @Test
    fun aBlockedSourceIsCheckedInTheWebPageAndItsTabShowsTheResults() {
        // A rule type whose source is a site that asks for a check first; a local rule reads that site.
        data.getAsJsonObject("searchSources").add("BACKUP", com.google.gson.JsonArray().apply { add("$site/check/search") })
        data.getAsJsonArray("searchRules").add(JsonObject().apply { addProperty("type", "BACKUP"); addProperty("name", "备用") })
        val rules = LocalRuleCacheManager.getInstance()
        rules.addOrUpdateRule(rules.importRuleFromJson("""{"siteName":"验证站","domain":"$site","siteType":0,"searchUrl":"/check/search?wd={key}&page={page}",""" +
            """"search":{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href","captcha":{"selector":"div.verify-box","keyword":"验证"}}}"""))
        val search = openSearch()
        submit(search, "星海")
        tap("备用")
        assertTrue(idleUntil { pageTexts(search).any { it.contains("需要搜索验证") } })
        tap("需要搜索验证")
        val (intent, webScreen, web) = webScreen(search)
        val link = shadowOf(web).lastLoadedUrl
        assertTrue(link.startsWith("$site/check/search"))
        webViewLoads(web, link)
        // The person taps the check page's button: the web view goes to its form's address.
        val pass = org.jsoup.Jsoup.connect(link).get().selectFirst("form")!!.absUrl("action")
        web.loadUrl(pass)
        webViewLoads(web, pass)
        // Back leaves the page history, then the screen.
        repeat(3) { if (!webScreen.get().isFinishing) webScreen.get().onBackPressed() }
        assertTrue(webScreen.get().isFinishing)
        shadowOf(search).receiveResult(intent, shadowOf(webScreen.get()).resultCode, shadowOf(webScreen.get()).resultIntent)
        // The tab searches again, now past the check.
        val first = siteTitles("afun", "星海").take(pageSize)
        assertTrue(idleUntil(30000) { pageTexts(search).containsAll(first) && pageTexts(search).none { it.contains("需要搜索验证") } })
    }

    @Test
    fun aSearchWithNoResultSaysSo() {
        val activity = openSearch()
        submit(activity, "无此标题")
        assertTrue(idleUntil { toasted("什么都没有") })
    }

    @Test
    fun aGeneratorUrlWithoutHttpIsRefused() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        openNewRuleEditor(openSearch())
        tap("AI智能")
        assertTrue(idleUntil { shows("目标网址") })
        type("目标网址", "ftp://example/search")
        assertTrue(idleUntil { shows("生成") })
        tap("生成")
        assertTrue(idleUntil { shows("是否继续") })
        tap("确定")
        assertTrue(idleUntil { shows("请输入合法的网页链接") })
    }

    @Test
    fun aNewWordInTheCloudDiskTabShowsItsFilesFromTheFirstPage() {
        val activity = openSearch("资源")
        submit(activity, "星海旅人")
        tap("云盘")
        val titles = { key: String -> data.getAsJsonArray("diskFiles").map { it.asJsonObject.get("title").asString }.filter { it.contains(key) } }
        val list = { page(activity).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as info.zalbebex.pro.ui.adapter.SearchAdapter2 }
        assertTrue(idleUntil { pageTexts(activity).contains(titles("星海旅人").first()) && !list().loadMoreModule.isLoading })
        submit(activity, "樱花食堂")
        assertTrue(idleUntil { pageTexts(activity).containsAll(titles("樱花食堂")) && titles("星海旅人").none { pageTexts(activity).contains(it) } })
    }

    @Test
    fun aRuleWhoseFullSearchAddressHasNoPathKeepsItsQuery() {
        val editor = openNewRuleEditor(openSearch())
        type("站点名称", "星海小站")
        type("域名", site)
        type("搜索链接模板", "$site?wd={key}&page={page}")
        typeAt(3, """{"list":"ul.hl-one-list > li","title":"a.hl-item-thumb@title","link":"a.hl-item-thumb@href"}""")
        tap("保存")
        assertTrue(idleUntil { editor.isFinishing })
        assertEquals("/?wd={key}&page={page}", LocalRuleCacheManager.getInstance().getRuleByDomain(site).searchUrl)
    }
}
