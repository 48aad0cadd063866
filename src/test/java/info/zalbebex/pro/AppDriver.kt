package info.zalbebex.pro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer

/**
 * Drives the app in tests the way a person would: reads the texts on every window (Compose and
 * views) and taps a control by its text. The replacement API server is started once per JVM and
 * the app is pointed at it through the setting `zalbebex.server`.
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
object AppDriver {

    val server: ApiServer by lazy {
        ApiServer.start().also { System.setProperty("zalbebex.server", it.url()) }
    }

    /** Runs the main looper, and lets background work finish, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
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

    /** Taps the control showing [text]: the Compose node (or its clickable parent) or the view. */
    fun tap(text: String) {
        for (node in nodes()) {
            if (!nodeText(node).contains(text)) continue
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

    private fun findView(view: View, text: String): View? {
        if (view is TextView && view.text.contains(text) && view.isShown) {
            var v: View? = view
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: view
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Prints what the screen shows, for the start command. */
    fun print(label: String, activity: Activity?) {
        println("== $label (${activity?.javaClass?.simpleName}) ==")
        texts().distinct().forEach { println("  $it") }
    }
}
