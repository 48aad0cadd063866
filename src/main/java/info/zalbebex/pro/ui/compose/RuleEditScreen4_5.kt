/*
 * Draws the multiline JSON input of the import dialog. It reads and writes the same string state
 * that the confirm button reads, so the typed text is what gets imported.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class RuleEditScreen4_5(
    private val state: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val text = RuleEditTextState.readValue(state)
        // Full width and a fixed 250 dp height keep the field's size the same however long the
        // pasted JSON is.
        val modifier = Modifier.fillMaxWidth().height(250.dp)
        val style = LocalTextStyle.current.copy(fontSize = 12.sp)
        // The writer lambda is remembered, so the same instance is passed on each recomposition.
        // It keeps the state captured at first composition.
        val handleValueChange = remember {
            { value: String ->
                RuleEditTextState.writeValue(state, value)
            }
        }
        OutlinedTextField(
            value = text,
            onValueChange = handleValueChange,
            modifier = modifier,
            textStyle = style,
            placeholder = ComposableSingletonsRuleEditScreen.importJsonPlaceholder()
        )
    }
}
