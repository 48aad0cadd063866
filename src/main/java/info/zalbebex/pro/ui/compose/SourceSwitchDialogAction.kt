/*
 * Binds one source string to a selection callback and forwards it when invoked.
 */
package info.zalbebex.pro.ui.compose

private class SourceSwitchDialogAction(private val onSelect: (String) -> Unit, private val source: String) : () -> Unit {
    override fun invoke() {
        onSelect(source)
    }
}
