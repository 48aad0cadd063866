/*
 * Wraps a two-argument callback as a no-argument function that passes the stored text and a null
 * second argument.
 */
package info.zalbebex.pro.ui.compose

internal class InvokeWithText(private val callback: (String, Int?) -> Unit, private val text: String) :
    () -> Unit {

    override operator fun invoke() {
        callback(text, null)
    }
}
