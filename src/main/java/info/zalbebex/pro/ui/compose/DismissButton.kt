/*
 * Text button whose click hides the dialog through a DismissAction bound to the shared flag.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 对话框消失按钮
 */
internal class DismissButton(
    private val flag: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // remember has no key, so this action keeps the flag it captured on first composition even
        // if a different flag is passed later.
        val action = remember { DismissAction(flag) }
        TextButton(
            onClick = action,
            content = ComposableSingletonsRuleEditScreen.dismissButtonContent(),
        )
    }
}
