/*
 * Forwards the captured source string to onSelect on each invocation.
 */
package info.zalbebex.pro.ui.compose

private class SourceSwitchDialogOptionAction(private val onSelect: (String) -> Unit, private val source: String) : () -> Unit {
    override fun invoke() {
        onSelect(source)
    }
}
