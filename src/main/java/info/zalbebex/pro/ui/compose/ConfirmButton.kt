/*
 * Text button that runs a ConfirmAction bound to the shared model, flag and event state when
 * clicked, using a shared composable lambda as its label.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmButton(
    private val model: RuleEditViewModel,
    private val flag: MutableState<Boolean>,
    private val eventState: MutableState<RuleEditEvent?>
) {
    @Composable
    operator fun invoke() {
        // A new ConfirmAction is built on every recomposition, unlike the remembered action in
        // DismissButton.
        TextButton(
            onClick = ConfirmAction(model, flag, eventState),
            content = ComposableSingletonsRuleEditScreen.confirmButtonContent(),
        )
    }
}
