package info.zalbebex.pro

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.cdi.configurators.AnnotatedTypeUtils
import app.cdi.instance.InstanceUtils
import app.collect.SetFactory
import app.download.DownloadControllerHelper
import app.net.tls.SniHostNames
import app.text.joiner.StringJoiners
import collections.ArraySetFactory
import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lorradex.ad.AdContext
import com.lorradex.u.DownloadController
import com.lorradex.video.VideoHandlerFactory
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.AnimeDetailActivity
import info.zalbebex.pro.ui.activity.AuthCodeActivity
import info.zalbebex.pro.ui.activity.ComicsReadActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.PosterActivity
import info.zalbebex.pro.ui.activity.SearchActivity
import info.zalbebex.pro.ui.activity.SeekBarThumbActivity
import info.zalbebex.pro.ui.activity.SettingActivity
import info.zalbebex.pro.ui.activity.ShareActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.ui.adapter.ComicsReaderAdapter
import info.zalbebex.pro.ui.adapter.SearchItemSortAdapter
import info.zalbebex.pro.ui.view.ComicsView
import info.zalbebex.pro.ui.view.PosterCanvasView
import info.zalbebex.pro.util.JsInterface
import info.zalbebex.pro.util.WebViewUtils
import info.zalbebex.pro.util.WebviewBottomSheet
import info.zalbebex.pro.util.cache.SearchRuleCache
import info.zalbebex.pro.util.cache.ThemeCache
import org.jsoup.Jsoup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import stubs.server.ApiServer
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Predicate
import javax.enterprise.inject.Instance
import javax.enterprise.inject.spi.AnnotatedField
import javax.enterprise.inject.spi.configurator.AnnotatedFieldConfigurator
import javax.enterprise.inject.spi.configurator.AnnotatedTypeConfigurator

/**
 * The shared helpers: the auth code screen, dialogs, WeChat without the app, the in-app update
 * with its install, the Glide loader.
 */
@RunWith(RobolectricTestRunner::class)
class LibTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    /**
     * Closes the screens a test opened and lets their last frames run; otherwise the next test's
     * Compose screen may never get a frame.
     */
    @After
    fun close() {
        AppDriver.closeAll()
        idleUntil(500) { false }
    }

    private fun codes() = AppDriver.server.data().getAsJsonArray("authCodes").map { it.asJsonObject }

    private fun lastToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Logs in, opens Mine and taps the auth code row; returns the auth code screen. */
    private fun openAuthCodes(email: String): AuthCodeActivity {
        LoginHttp.login(email, "pass1234").blockingFirst()
        return fromMine("授权码管理", AuthCodeActivity::class.java)
    }

    /** Opens Mine, taps [row] and follows the started screen. */
    private fun <T : android.app.Activity> fromMine(row: String, screen: Class<T>): T {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("我的") })
        tap("我的")
        assertTrue(idleUntil { shows(row) })
        tap(row)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, next.component!!.className)
        return AppDriver.open(Robolectric.buildActivity(screen, next))
    }

    @Test
    fun authCodeScreenListsTheUsersCodes() {
        openAuthCodes("lifetime@example.com")
        val own = codes().first { it.get("owner").asInt == 10001 }.get("code").asString
        assertTrue(idleUntil { shows(own) })
        assertTrue(shows("待使用"))
    }

    /** As [email], 自动生成 confirmed twice on the auth-code screen; the number of codes before. */
    private fun generate(email: String): Int {
        openAuthCodes(email)
        assertTrue(idleUntil { shows("自动生成") })
        val before = codes().size
        tap("自动生成")
        assertTrue(idleUntil { shows("确定生成授权码吗?") })
        tap("确定")
        assertTrue(idleUntil { shows("这将会生成5条") })
        tap("确定")
        return before
    }

    @Test
    fun generatingACodeAddsTheServersNewCode() {
        val before = generate("lifetime@example.com")
        assertTrue(idleUntil { codes().size == before + 1 })
        val created = codes().first().get("code").asString
        assertTrue(idleUntil { shows(created) })
    }

    @Test
    fun generatingWithTooFewPointsSendsNothing() {
        val before = generate("vip@example.com")
        assertTrue(idleUntil { ShadowToast.getLatestToast() != null && lastToast() == "您的积分不足！" })
        assertEquals(before, codes().size)
    }

    @Test
    fun resettingAUsedCodeFreesItOnTheServer() {
        val code = codes().first { it.get("owner").asInt == 10001 }
        code.addProperty("used", true)
        code.addProperty("loginTime", "2025-02-01 10:00:00")
        openAuthCodes("lifetime@example.com")
        assertTrue(idleUntil { shows("不可用") })
        tap("重置")
        assertTrue(idleUntil { shows("刚生成的授权码，是否要开启使用时间？") })
        tap("确定")
        assertTrue(idleUntil { !code.get("used").asBoolean })
        assertTrue(idleUntil { shows("待使用") && !shows("不可用") })
    }

    @Test
    fun singleChoiceDialogHandsThePickedItemToItsCallback() {
        val settings = fromMine("设置", SettingActivity::class.java)
        assertTrue(idleUntil { shows("深色模式") })
        tap("深色模式")
        assertTrue(idleUntil { shows("夜间模式") && shows("跟随系统") })
        tap("跟随系统")
        assertEquals(2, ThemeCache.getDarkModePosition())
        // The screen restarts itself to take on the theme.
        assertEquals(SettingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun miniProgramWithoutWeChatSaysItIsNotInstalled() {
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        fromMine("任务中心", TaskActivity::class.java)
        assertTrue(idleUntil { shows("绑定小程序") })
        tap("绑定小程序")
        assertEquals("未安装微信APP", lastToast())
    }

    @Test
    fun inAppUpdateDownloadsTheApkAndInstallsItWhenDone() {
        // As on a device, the public Download folder lies inside external storage (FileProvider's
        // root); FileProvider's static cache may hold an earlier test's folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val version = AppDriver.server.data().getAsJsonObject("version")
        version.addProperty("versionCode", 276)
        version.addProperty("webAddress", AppDriver.server.url() + "/apk/new.apk")
        val splash = AppDriver.open(Robolectric.buildActivity(info.zalbebex.pro.start.SplashActivity1::class.java))
        assertTrue(idleUntil { shows("同意协议并继续") })
        tap("同意协议并继续")
        assertTrue(idleUntil { splash.isFinishing })
        AppDriver.open(Robolectric.buildActivity(MainActivity::class.java, Intent(shadowOf(splash).nextStartedActivity)))
        assertTrue(idleUntil { shows("有更新 v" + version.get("versionName").asString) })
        tap("备用更新")
        assertTrue(idleUntil { shows("是否在应用内更新？") })
        tap("确定")

        val app = RuntimeEnvironment.getApplication()
        val (id, uri) = app.getSystemService(DownloadManager::class.java)!!.query(DownloadManager.Query()).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) to it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
        }
        assertEquals(version.get("webAddress").asString, uri)
        // The download finishes: the file is there and DownloadManager says so.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.apk")
            .apply { parentFile!!.mkdirs() }.writeText("apk")
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idleUntil(500) { false }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("info.zalbebex.pro.fileprovider", install.data!!.authority)
    }

    @Test
    fun glideImageLoadsCarryTheImageHostsReferer() {
        // MyApplication has put the OkHttp loader into Glide; the host refuses requests without
        // its own Referer, which only MwaiSecureImageInterceptor adds.
        val url = AppDriver.server.url() + "/mwai/page.jpg"
        val app = RuntimeEnvironment.getApplication()
        val file = Executors.newSingleThreadExecutor().submit<File> {
            Glide.with(app).downloadOnly().load(url).submit().get(10, TimeUnit.SECONDS)
        }.get(15, TimeUnit.SECONDS)
        assertEquals("page for " + AppDriver.server.url() + "/", file.readText())
    }

    @Test
    fun anotherDownloadFinishingInstallsNothing() {
        info.zalbebex.pro.util.AppUpdater.downloadApk(AppDriver.server.url() + "/apk/new.apk")
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L))
        idleUntil(300) { false }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /** The views of type [type] in every shown window, in window order. */
    private fun <T : View> viewsOf(type: Class<T>): List<T> {
        val out = mutableListOf<T>()
        fun walk(v: View) {
            if (type.isInstance(v)) out.add(type.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.forEach { walk(it) }
        return out
    }

    private fun shareCode(email: String) = AppDriver.server.data().getAsJsonArray("users").map { it.asJsonObject }
        .first { it.get("email").asString == email }.get("shareCode").asString

    /** The served picture at [url], decoded. */
    private fun picture(url: String): Bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sharePosterIsDrawnOnTheServedPictureWithAQrCodeOfTheShareLink() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        fromMine("分享", ShareActivity::class.java)
        val code = shareCode("lifetime@example.com")
        assertTrue(idleUntil { shows(code) })
        tap("立即分享")
        tap("分享海报")
        val poster = { ((viewsOf(ImageView::class.java).firstOrNull { it.id == R.id.ivPosterDisplay }?.drawable) as? BitmapDrawable)?.bitmap }
        assertTrue(idleUntil { poster() != null })
        val bitmap = poster()!!
        assertEquals(1080 to 1920, bitmap.width to bitmap.height)
        // Drawn over the first post: the top of the poster has the picture's top colour.
        val cover = picture(AppDriver.server.url() + AppDriver.server.data().getAsJsonArray("animes")[0].asJsonObject.get("cover").asString)
        assertEquals(cover.getPixel(cover.width / 2, 10), bitmap.getPixel(540, 40))
        // The bottom bar's QR code reads as the user's share link.
        val bar = IntArray(1080 * 400).also { bitmap.getPixels(it, 0, 1080, 0, 1520, 1080, 400) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(1080, 400, bar))))
        assertEquals(AppDriver.server.url() + "/invite?code=" + code, read.text)
    }

    /** Main screen → comic tab → 推荐 → the first comic → its detail → chapter 1 in the reader. */
    private fun openReader(): ComicsReadActivity {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("漫画") })
        tap("漫画")
        assertTrue(idleUntil { shows("推荐") })
        tap("推荐")
        val title = AppDriver.server.data().getAsJsonArray("fanqieComics")[0].asJsonObject.get("title").asString
        assertTrue(idleUntil { shows(title) })
        tap(title)
        val next = shadowOf(main).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val detail = AppDriver.open(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next))
        assertTrue(idleUntil { shows("第1话") })
        tap("第1话")
        return AppDriver.open(Robolectric.buildActivity(ComicsReadActivity::class.java, shadowOf(detail).nextStartedActivity))
    }

    /** The height a page of [reader] must take: the served picture's at the screen's width. */
    private fun pageHeight(reader: ComicsReadActivity): Double {
        val link = (reader.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as ComicsReaderAdapter).data.first { it.link != null }.link
        val served = picture(link)
        return served.height * reader.resources.displayMetrics.widthPixels / served.width.toDouble()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun comicPageFillsTheScreenWidthAtItsOwnAspect() {
        val reader = openReader()
        val page = { viewsOf(ComicsView::class.java).firstOrNull { it.drawable is BitmapDrawable } }
        assertTrue(idleUntil { page() != null })
        assertEquals(pageHeight(reader), page()!!.layoutParams.height.toDouble(), 1.0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aComicPageThatFailedLoadsWhenTapped() {
        // The image host is down until the page has failed.
        val images = AppDriver.server.handler("GET", "media/img")
        var down = true
        AppDriver.server.route("GET", "media/img") { if (down) ApiServer.Reply(503, "text/plain", "busy") else images.handle(it) }
        try {
            val reader = openReader()
            val failed = { viewsOf(ComicsView::class.java).firstOrNull { it.hasOnClickListeners() } }
            assertTrue(idleUntil { failed() != null })
            val page = failed()!!
            assertTrue(page.drawable !is BitmapDrawable)
            down = false
            page.performClick()
            assertTrue(idleUntil { page.drawable is BitmapDrawable })
            assertEquals(pageHeight(reader), page.layoutParams.height.toDouble(), 1.0)
            assertTrue(!page.hasOnClickListeners())
        } finally {
            AppDriver.server.route("GET", "media/img", images)
        }
    }

    /** The hidden WebView's bridge as the page's script calls it, with the HTML served at [url]. */
    private fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("didi_control") as JsInterface

    private fun renderedHtml(url: String): String = Jsoup.connect(url).get().selectFirst("html")!!.html()

    /** Main screen → the search bar → [query] submitted on the search screen. */
    private fun search(query: String): SearchActivity {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("搜索") && SearchRuleCache.getSearchRules().isNotEmpty() })
        tap("搜索")
        var intent = shadowOf(main).nextStartedActivity
        while (intent.component?.className != SearchActivity::class.java.name) intent = shadowOf(main).nextStartedActivity
        val search = AppDriver.open(Robolectric.buildActivity(SearchActivity::class.java, intent))
        viewsOf(SearchView::class.java).first().setQuery(query, true)
        return search
    }

    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    fun webSearchSourceIsReadThroughTheHiddenWebViewsBridge() {
        val data = AppDriver.server.data()
        data.getAsJsonObject("searchSources").add("DEFAULT", JsonArray().apply { add("web") })
        search("星海")
        val web = { viewsOf(WebView::class.java).firstOrNull { shadowOf(it).lastLoadedUrl != null } }
        assertTrue(idleUntil { web() != null })
        val url = shadowOf(web()!!).lastLoadedUrl
        assertTrue(url.startsWith(AppDriver.server.url() + "/web/"))
        // Loaded far enough, the app asks the page for its HTML through the bridge.
        shadowOf(web()!!).webChromeClient!!.onProgressChanged(web()!!, 95)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web()!!).lastEvaluatedJavascript.contains("didi_control.getHtml("))
        // A page not rendered yet (under 500 characters) is passed over; the rendered one is read.
        val titles = data.getAsJsonObject("searchCatalog").getAsJsonArray("afun").map { it.asJsonObject.get("title").asString }
            .filter { it.contains("星海") }.take(data.get("searchPageSize").asInt)
        bridge(web()!!).getHtml("<head></head><body>加载中</body>")
        assertTrue(!idleUntil(1000) { shows(titles[0]) })
        bridge(web()!!).getHtml(renderedHtml(url))
        assertTrue(idleUntil { titles.all { shows(it) } })
        assertEquals(renderedHtml(url), WebViewUtils.htmlCache[url])
    }

    @Test
    fun bottomSheetWebViewShowsTheUrlAndHandsOnItsHtml() {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        var html: String? = null
        val url = AppDriver.server.url() + "/web/afun/search?wd=%E6%98%9F%E6%B5%B7&page=1"
        WebviewBottomSheet { html = it }.showUrl(main, url)
        shadowOf(Looper.getMainLooper()).idle()
        val web = viewsOf(WebView::class.java).single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 60)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("didi_control.getHtml("))
        bridge(web).getHtml(renderedHtml(url))
        assertEquals(renderedHtml(url), html)
    }

    @Test
    fun weChatIsRegisteredWhileTheMainScreenLives() {
        val app = RuntimeEnvironment.getApplication()
        val wx = { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(idleUntil { shows("我的") })
        assertTrue(wx())
        main.pause().stop().destroy()
        assertTrue(!wx())
    }

    @Test
    fun inputDialogsPositiveButtonSavesOnlyAnAllowedValue() {
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        fromMine("设置", SettingActivity::class.java)
        assertTrue(idleUntil { shows("快进时长") })
        tap("快进时长")
        val dialog = ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog
        assertTrue(dialog.isShowing && shows("修改前进快退按钮点击变化时长"))
        dialog.inputEditText!!.setText("150")
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertEquals("不能超过100s哦", lastToast())
        assertTrue(dialog.isShowing)
        dialog.inputEditText!!.setText("30")
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertEquals(30, info.zalbebex.pro.util.cache.DefaultSeekCache.getSeek())
        assertTrue(!dialog.isShowing)
    }

    /** A fake of interface [type]: each call answers from [answers] by method name (a function gets the first argument). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(type: Class<T>, answers: Map<String, Any?> = emptyMap()): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, args ->
            when (m.name) {
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === args[0]
                "toString" -> type.simpleName
                else -> answers[m.name].let { if (it is Function1<*, *>) (it as (Any?) -> Any?)(args?.firstOrNull()) else it }
            }
        })

    @Test
    fun cdiHelpersPickConfiguratorsByWhatTheyConfigureAndClearAnnotations() {
        val wanted = fake(AnnotatedField::class.java)
        val fields = listOf(wanted, fake(AnnotatedField::class.java)).map { fake(AnnotatedFieldConfigurator::class.java, mapOf("getAnnotated" to it)) }
        val removed = mutableListOf<Predicate<Annotation>>()
        var type: AnnotatedTypeConfigurator<*>? = null
        type = fake(AnnotatedTypeConfigurator::class.java, mapOf("fields" to fields.toSet(),
            "remove" to { p: Any? -> @Suppress("UNCHECKED_CAST") removed.add(p as Predicate<Annotation>); type }))
        assertEquals(listOf(fields[0]), AnnotatedTypeUtils.filterFields(type, Predicate<Any> { it === wanted }).iterator().asSequence().toList())
        assertTrue(AnnotatedTypeUtils.removeAllAnnotations(type) === type && removed.single().test(Deprecated("any")))
        val instance = { unsatisfied: Boolean, ambiguous: Boolean ->
            fake(Instance::class.java, mapOf("isUnsatisfied" to unsatisfied, "isAmbiguous" to ambiguous, "spliterator" to listOf("a", "b").spliterator()))
        }
        assertTrue(InstanceUtils.isResolvable(instance(false, false)))
        assertTrue(!InstanceUtils.isResolvable(instance(false, true)) && !InstanceUtils.isResolvable(instance(true, false)))
        assertEquals(listOf("a", "b"), InstanceUtils.toStream(instance(false, false)).iterator().asSequence().toList())
    }

    @Test
    fun collectionTextAndTlsHelpersBuildWhatTheyName() {
        assertTrue(SetFactory.newSet().isEmpty() && SetFactory.newSet() !== SetFactory.newSet())
        assertEquals(3, ArraySetFactory.create<String>(1).apply { add("a"); add("b"); add("c") }.size)
        assertEquals("[]", StringJoiners.create(",", "[", "]").toString())
        assertEquals("[a,b]", StringJoiners.create(",", "[", "]").add("a").add("b").toString())
        assertEquals("example.com", SniHostNames.toSniHostName("example.com").asciiName)
        assertTrue(runCatching { SniHostNames.toSniHostName("") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun adAndDownloadHelpersFindNothingWithoutAnAd() {
        assertEquals(-1, VideoHandlerFactory.getType(AdContext()))
        assertEquals(null, VideoHandlerFactory.create(null, AdContext()))
        assertEquals(null, DownloadControllerHelper.getDownloadHandler(fake(DownloadController::class.java)))
    }

    @Test
    fun downloadsOpenTheDownloaderAppWhenItIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        val downloader = android.content.ComponentName("info.sampledev.superdownload", "info.sampledev.superdownload.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(downloader)
        shadowOf(app.packageManager).addIntentFilterForActivity(downloader,
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The row is there in developer mode (setting zalbebex.develop).
        info.zalbebex.pro.http.api.Api.isDevelop = true
        try {
            val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
            assertTrue(idleUntil { shows("我的") })
            tap("我的")
            assertTrue(idleUntil { shows("下载管理") })
            tap("下载管理")
            assertEquals(downloader, shadowOf(main).nextStartedActivity.component)
        } finally {
            info.zalbebex.pro.http.api.Api.isDevelop = false
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun detailCoverShowsTheServedPicture() {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        val data = AppDriver.server.data()
        val anime = (data.getAsJsonArray("animes") + data.getAsJsonArray("browseAnimes")).map { it.asJsonObject }
        assertTrue(idleUntil(30000) { anime.any { shows(it.get("title").asString) } })
        val shown = anime.first { shows(it.get("title").asString) }
        tap(shown.get("title").asString)
        val detail = AppDriver.open(Robolectric.buildActivity(AnimeDetailActivity::class.java, shadowOf(main).nextStartedActivity))
        val cover = { (detail.findViewById<ImageView>(R.id.iv_cover)!!.drawable as? BitmapDrawable)?.bitmap }
        assertTrue(idleUntil { cover() != null })
        val served = picture(AppDriver.server.url() + shown.get("cover").asString)
        val bitmap = cover()!!
        assertEquals(served.getPixel(served.width / 2, 10), bitmap.getPixel(bitmap.width / 2, bitmap.height * 10 / served.height))
    }

    @Test
    fun listDialogKeepsTheDraggedOrderOfTheSearchSources() {
        fromMine("设置", SettingActivity::class.java)
        assertTrue(idleUntil { shows("搜索源排序") })
        tap("搜索源排序")
        val names = AppDriver.server.data().getAsJsonArray("searchRules").map { it.asJsonObject.get("name").asString }
        assertTrue(idleUntil { shows("长按拖动修改搜索源顺序") && shows(names[1]) })
        // The first row dragged below the second, as the dialog's drag helper moves it.
        val list = viewsOf(RecyclerView::class.java).first { it.adapter is SearchItemSortAdapter }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!! }
        (list.adapter as SearchItemSortAdapter).touchCallback.onMove(list, rows[0], rows[1])
        assertEquals(names[1], (list.adapter as SearchItemSortAdapter).data[0].name)
        (ShadowDialog.getLatestDialog() as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertEquals(listOf(names[1], names[0]) + names.drop(2), SearchRuleCache.getSearchRules().map { it.name })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun collectionPosterCarriesAQrCodeOfTheUsersLink() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val share = fromMine("分享", ShareActivity::class.java)
        assertTrue(idleUntil { shows("立即分享") })
        tap("立即分享")
        tap("动漫展馆")
        AppDriver.open(Robolectric.buildActivity(PosterActivity::class.java, shadowOf(share).nextStartedActivity))
        val view = viewsOf(PosterCanvasView::class.java).single()
        idleUntil(1000) { false }
        // Drawn as "保存海报" draws it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
        val pixels = IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(view.width, view.height, pixels))),
            mapOf(com.google.zxing.DecodeHintType.TRY_HARDER to true))
        assertEquals(Constants.userToken + "/?code=" + shareCode("lifetime@example.com"), read.text)
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTappedSeekThumbIsPreviewedOnTheBarFifteenDpWide() {
        LoginHttp.login("lifetime@example.com", "pass1234").blockingFirst()
        val task = fromMine("任务中心", TaskActivity::class.java)
        assertTrue(idleUntil { shows("进度条图标") })
        tap("进度条图标")
        val shop = AppDriver.open(Robolectric.buildActivity(SeekBarThumbActivity::class.java, shadowOf(task).nextStartedActivity))
        val grid = shop.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertTrue(idleUntil { grid.childCount > 3 })
        grid.getChildAt(3).performClick()
        val thumb = (shop.findViewById<SeekBar>(R.id.progress)!!.thumb as BitmapDrawable).bitmap
        val source = ContextCompat.getDrawable(shop, R.drawable.icon_seek_thumb3)!!
        val width = (15 * shop.resources.displayMetrics.density + 0.5f).toInt()
        assertEquals(width to (width * source.intrinsicHeight / source.intrinsicWidth.toFloat()).toInt(), thumb.width to thumb.height)
    }
    @Test
    @Config(qualifiers = "w411dp-h1800dp")
    fun aSearchTabTappedTurnsThePageAndGrowsInTheSelectedColour() {
        val search = search("星海")
        val tabs = { viewsOf(com.google.android.material.tabs.TabLayout::class.java).first() }
        assertTrue(idleUntil { tabs().tabCount > 1 })
        tabs().getTabAt(1)!!.view.performClick()
        idleUntil(700) { false }
        assertEquals(1, viewsOf(androidx.viewpager2.widget.ViewPager2::class.java).first().currentItem)
        val text = { i: Int -> viewsOf(TextView::class.java).first { it.parent === tabs().getTabAt(i)!!.view } }
        assertEquals(1.2f, tabs().getTabAt(1)!!.view.scaleX, 0.01f)
        assertEquals(search.getColor(R.color.white), text(1).currentTextColor)
        assertEquals(1f, tabs().getTabAt(0)!!.view.scaleX, 0.01f)
        assertEquals(search.getColor(R.color.bar_divider), text(0).currentTextColor)
    }
}
