/*
 * Emits GenerateSearchRule through the injected event callback each time it is invoked.
 */
package info.zalbebex.pro.ui.compose

internal class GenerateSearchRuleAction(
    private val onEvent: (RuleEditEvent) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        onEvent(RuleEditEvent.GenerateSearchRule)
    }
}
