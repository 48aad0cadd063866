/*
 * Confirm button for the import dialog. On click it reads the current text from the shared string
 * state and sends it to the view model wrapped in ImportFromJson.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RuleEditScreen4_3(
    private val model: RuleEditViewModel,
    private val state: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                model.handleEvent(RuleEditEvent.ImportFromJson(RuleEditTextState.readValue(state)))
            },
            content = ComposableSingletonsRuleEditScreen.importConfirmButtonContent()
        )
    }
}
