package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Small pieces of the rule editor, as its action and item classes call them.

fun getEditState(state: State<RuleEditState>): RuleEditState = state.value

fun getEditEvent(state: MutableState<RuleEditEvent>): RuleEditEvent = state.value

fun setText(state: MutableState<String>, text: String) {
    state.value = text
}

/** The import dialog's text field state. */
object RuleEditTextState {
    fun readValue(state: MutableState<String>): String = state.value

    fun writeValue(state: MutableState<String>, value: String) {
        state.value = value
    }
}

/** Empties the page address field. */
class ClearUrlAction(private val urlState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        urlState.value = ""
    }
}

/** Opens the top-bar menu. */
class OpenMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
    }
}

/** Closes the top-bar menu. */
class CloseMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}

@Composable
fun importMenuText() = Text("导入规则")

@Composable
fun importMenuIcon() = Icon(Icons.Filled.Download, contentDescription = null)

@Composable
fun copyMenuText() = Text("复制规则")

@Composable
fun copyMenuIcon() = Icon(Icons.Filled.ContentCopy, contentDescription = null)

/** Fixed contents of the rule editor's dialog buttons and list end. */
object ComposableSingletonsRuleEditScreen {
    private val confirm: @Composable RowScope.() -> Unit = { Text("确定") }
    private val dismiss: @Composable RowScope.() -> Unit = { Text("取消") }
    private val importConfirm: @Composable RowScope.() -> Unit = { Text("导入") }
    private val placeholder: @Composable () -> Unit = { Text("请粘贴规则 JSON") }
    private val trailing: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }

    fun confirmButtonContent() = confirm
    fun dismissButtonContent() = dismiss
    fun importConfirmButtonContent() = importConfirm
    fun importCancelButtonContent() = dismiss
    fun helpDismissButtonContent() = confirm
    fun importJsonPlaceholder() = placeholder
    fun trailingItemContent() = trailing
}
