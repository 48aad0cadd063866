package info.zalbebex.pro

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.view.DiVideoPlayer
import info.zalbebex.pro.util.SPUtils
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.UserCache
import stubs.server.ApiServer
import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.net.URL

/**
 * Drives the app in tests the way a person would: reads the texts on every window (Compose and
 * views) and taps a control by its text. The replacement API server is started once per JVM and
 * the app is pointed at it through the setting `zalbebex.server`.
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
object AppDriver {

    val server: ApiServer by lazy {
        ApiServer.start().also { s ->
            trust(s)
            System.setProperty("zalbebex.server", s.url())
            // The comic sites and Mangabz claim links by prefix: each gets its own path of the
            // server, so that the server's anime links ("/anime/<id>") stay anime links.
            COMIC_SITES.forEach { System.getProperty("zalbebex.site.$it") ?: System.setProperty("zalbebex.site.$it", "${s.url()}/site/$it") }
        }
    }

    /**
     * Makes the JVM's default trust store hold only the server's certificate, so that the app's
     * loaders (HttpsURLConnection under jsoup, OkHttp for the API and Glide, with Conscrypt or the
     * JDK) reach its TLS side. Those loaders read it once, so the server starts before the first
     * application does ([StartServerFirst]).
     */
    private fun trust(server: ApiServer) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("api-server", server.certificate()) }
        val file = File.createTempFile("api-server-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    }

    private val COMIC_SITES = listOf("manhuala_url", "baozi_url", "manhuawu_url", "kumanwu_url", "biqug_url", "coco_url",
        "kukan_hosts", "dingmanhua_url", "dynamic_page_host", "lazy_page_host", "webview_host", "webview_mirror_host",
        "script_rendered_host", "js_page_host", "yy_manhua_url", "manben_hosts", "haomanhua_url", "rumanhua_url",
        "manhua555_url", "mwai_hosts", "mwai_url", "mangabz_url", "labi", "comic_base")

    /**
     * Clears the "frame already scheduled" flags of Compose's main dispatcher and its Choreographer.
     * They outlive a test while the looper's pending frame message does not, after which no
     * recomposition would run again; call it first in a test that taps Compose controls.
     */
    fun resetFrameClock() {
        val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]
            as androidx.compose.ui.platform.AndroidUiDispatcher
        for (name in listOf("scheduledFrameDispatch", "scheduledTrampolineDispatch")) {
            main.javaClass.getDeclaredField(name).apply { isAccessible = true }.setBoolean(main, false)
        }
        android.view.Choreographer::class.java.getDeclaredField("mFrameScheduled")
            .apply { isAccessible = true }.setBoolean(main.choreographer, false)
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Sets up the activity of [controller] and keeps it, so that [closeAll] ends it after the test. */
    fun <T : Activity> open(controller: ActivityController<T>): T = controller.setup().also { opened.add(it) }.get()

    /**
     * Ends every activity a test opened and drops the app's static hold on the old test's storage
     * (the cached user, preference files and database), so that the next test starts clean.
     */
    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
        UserCache.clearUser()
        (SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Utils::class.java.getDeclaredField("daoSession").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, and lets background work finish, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // State written outside composition (taps, callbacks) reaches Compose only through
            // apply notifications; the global sender can be lost between tests, so send them here.
            androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric does not lay out a fixed-size Compose root again by itself.
            composeRoots().forEach { it.measureAndLayoutForTest() }
            if (done()) return true
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        return false
    }

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun composeRoots(view: View, out: MutableList<ViewRootForTest>) {
        if (view is ViewRootForTest) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoots(view.getChildAt(i), out)
    }

    private fun composeRoots(): List<ViewRootForTest> = mutableListOf<ViewRootForTest>().also { out -> windows().forEach { composeRoots(it, out) } }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        val stack = ArrayDeque(composeRoots().map { it.semanticsOwner.rootSemanticsNode })
        while (stack.isNotEmpty()) {
            val node = stack.removeFirst()
            out.add(node)
            stack.addAll(node.children)
        }
        return out
    }

    private fun nodeText(node: SemanticsNode): String =
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString(" ") { it.text } ?: ""

    private fun viewTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) viewTexts(view.getChildAt(i), out)
    }

    /** Every text now visible, in window and tree order. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        windows().forEach { viewTexts(it, out) }
        nodes().forEach { node -> nodeText(node).takeIf { it.isNotBlank() }?.let { out.add(it) } }
        return out
    }

    fun shows(text: String): Boolean = texts().any { it.contains(text) }

    /** Scrolls the Compose lists on screen down, step by step, until [text] shows; false if it never does. */
    fun scrollToShow(text: String): Boolean {
        repeat(20) {
            if (shows(text)) return true
            nodes().filter { it.config.contains(SemanticsActions.ScrollBy) }.forEach { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, 300f) }
            idleUntil(200) { shows(text) }
        }
        return shows(text)
    }

    /** Taps the control showing [text] (or exactly [text]; the last one, e.g. in a dialog, if [last]): the Compose node (or its clickable parent) or the view. */
    fun tap(text: String, exact: Boolean = false, last: Boolean = false) {
        for (node in if (last) nodes().asReversed() else nodes()) {
            if (if (exact) nodeText(node) != text else !nodeText(node).contains(text)) continue
            var n: SemanticsNode? = node
            while (n != null) {
                val click = n.config.getOrElseNullable(SemanticsActions.OnClick) { null }
                if (click != null) {
                    click.action?.invoke()
                    shadowOf(Looper.getMainLooper()).idle()
                    return
                }
                n = n.parent
            }
        }
        for (w in windows()) {
            val found = findView(w, text)
            if (found != null) {
                found.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
        }
        throw AssertionError("nothing to tap shows \"$text\"; on screen: ${texts()}")
    }

    /** Flips the Compose switch (or other clickable) that follows the text [label]. */
    fun toggle(label: String) {
        val node = nodes().firstOrNull { nodeText(it) == label }
            ?: throw AssertionError("no row \"$label\"; on screen: ${texts()}")
        val siblings = node.parent!!.children
        val control = siblings.drop(siblings.indexOfFirst { it.id == node.id } + 1)
            .first { it.config.contains(SemanticsActions.OnClick) }
        control.config[SemanticsActions.OnClick].action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the first control with neither text nor description inside the one showing [text] (a bare icon button). */
    fun tapBareIn(text: String) {
        fun bare(n: SemanticsNode): SemanticsNode? = n.children.firstOrNull {
            it.config.contains(SemanticsActions.OnClick) && nodeText(it).isEmpty() && !it.config.contains(SemanticsProperties.ContentDescription)
        } ?: n.children.firstNotNullOfOrNull { bare(it) }
        val control = nodes().firstOrNull { nodeText(it).contains(text) }?.let { bare(it) }
            ?: throw AssertionError("no bare control in \"$text\"; on screen: ${texts()}")
        control.config[SemanticsActions.OnClick].action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [value] into the Compose text field labelled [label] (replacing its text). */
    fun type(label: String, value: String) {
        val field = nodes().firstOrNull { nodeText(it).contains(label) && it.config.contains(SemanticsActions.SetText) }
            ?: throw AssertionError("no text field \"$label\"; on screen: ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [value] into the [index]-th Compose text field on screen (fields without a label). */
    fun typeAt(index: Int, value: String) {
        val field = nodes().filter { it.config.contains(SemanticsActions.SetText) }.getOrNull(index)
            ?: throw AssertionError("no text field #$index; on screen: ${texts()}")
        field.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the Compose icon control described as [description]. */
    fun tapIcon(description: String) {
        var n = nodes().firstOrNull { it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null }?.contains(description) == true }
            ?: throw AssertionError("no icon \"$description\"; on screen: ${texts()}")
        while (n.config.getOrElseNullable(SemanticsActions.OnClick) { null } == null) n = n.parent ?: break
        n.config.getOrElseNullable(SemanticsActions.OnClick) { null }?.action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether a Compose picture described as [description] shows what its source sent (not a placeholder). */
    @OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
    fun pictureShown(description: String): Boolean = nodes().any {
        it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null }?.contains(description) == true &&
            it.config.getOrElseNullable(com.bumptech.glide.integration.compose.DisplayedDrawableKey) { null }?.invoke() != null
    }

    /** Taps the [index]-th Compose control that shows neither text nor a description (a picture card). */
    fun tapPicture(index: Int = 0) {
        val node = nodes().filter {
            it.config.contains(SemanticsActions.OnClick) && nodeText(it).isEmpty() && !it.config.contains(SemanticsProperties.ContentDescription)
        }.getOrNull(index) ?: throw AssertionError("no picture #$index; on screen: ${texts()}")
        node.config[SemanticsActions.OnClick].action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findView(view: View, text: String): View? {
        if (view is TextView && view.text.contains(text) && view.isShown) {
            var v: View? = view
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: view
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Types [text] into the first Compose text field and presses its keyboard action (search). */
    fun submit(text: String) {
        typeAt(0, text)
        nodes().first { it.config.contains(SemanticsActions.SetText) }.config.getOrElseNullable(SemanticsActions.OnImeAction) { null }?.action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Main screen (in developer mode, which shows the entry) → 我的 → 下载管理: the comic downloads screen. */
    fun openComicDownloads(): Activity {
        Api.isDevelop = true
        try {
            val main = open(Robolectric.buildActivity(MainActivity::class.java))
            assertTrue(idleUntil { shows("今日推荐") })
            tap("我的")
            assertTrue(idleUntil { shows("下载管理") })
            tap("下载管理")
            val intent = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            return open(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent))
        } finally {
            Api.isDevelop = false
        }
    }

    /** Prints what the screen shows, for the start command. */
    fun print(label: String, activity: Activity?) {
        println("== $label (${activity?.javaClass?.simpleName}) ==")
        texts().distinct().forEach { println("  $it") }
    }

    /** The first view of [type] under [root] (itself included) that passes [test]. */
    fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
        if (type.isInstance(root) && test(type.cast(root))) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    /** The player that plays now on the play page [a]. */
    fun player(a: Activity) = find(a.window.decorView, DiVideoPlayer::class.java)!!.currentPlayer

    /**
     * Waits until the page's WebView was pointed at [url], then plays the browser for it; with a
     * [frame], loads only that frame of the page (its player, after a click on the page).
     */
    fun browse(a: Activity, url: String, frame: String? = null) {
        var web: WebView? = null
        assertTrue(idleUntil(60000) { web = find(a.window.decorView, WebView::class.java); web != null && (frame != null || shadowOf(web).lastLoadedUrl == url) })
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
            Regex("<iframe[^>]* src=\"([^\"]+)\"").findAll(html).forEach { load(URL(URL(src), it.groupValues[1]).toString()) }
            Regex("<video[^>]* src=\"([^\"]+)\"").findAll(html).forEach { request(URL(URL(src), it.groupValues[1]).toString(), "*/*") }
        }
        if (frame != null) return load(frame)
        load(url)
        shadowOf(view).webChromeClient?.onProgressChanged(view, 100)
    }

    /** The shown view whose text is exactly [text] (a dialog button, not the message around it), topmost window first. */
    fun button(text: String): View? = android.view.WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.reversed()
        .firstNotNullOfOrNull { root -> find(root, android.widget.TextView::class.java) { it.isShown && it.text.toString() == text } }

    /** Waits until the player prepared [url]; confirms the mobile-data warning as a person would. */
    fun awaitPlaying(a: Activity, url: String) {
        val playing = idleUntil(60000) {
            button("继续播放")?.performClick()
            player(a).playUrl == url && player(a).prepared
        }
        assertTrue("player at ${player(a).playUrl} prepared=${player(a).prepared}; screen ${texts()}", playing)
    }
}

/** Robolectric plugin (listed in META-INF/services): starts the test server before each application is set up. */
class StartServerFirst : org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AppDriver.server
    }
}
