/*
 * Dismiss button for the help dialog. A click sends ShowHelpDialog(HelpType.NONE), matching
 * RuleEditScreen4_6, so both the button and that callback reset the help type to NONE.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class RuleEditScreen4_7(
    private val model: RuleEditViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                model.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.NONE))
            },
            content = ComposableSingletonsRuleEditScreen.helpDismissButtonContent()
        )
    }
}
