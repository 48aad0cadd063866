/*
 * Draws a full-width button whose tap opens the primary dialog by setting the shared Boolean state
 * to true through setPrimaryDialogShown; HidePrimaryDialog and DismissPrimaryAndShowSecondary set
 * that same kind of state back to false.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class AuthCodeScreenButtonContent(
    private val state: MutableState<Boolean>
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Modifier order matters: the outer padding and safe-drawing insets are applied before the
        // fixed 50.dp height, so the button stays clear of system bars. The label asks to create a
        // new authorization code.
        Button(
            onClick = { setPrimaryDialogShown(state, true) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .safeDrawingPadding()
                .height(50.dp),
            shape = RoundedCornerShape(12.dp),
            content = { Text(text = "创建新的授权码") }
        )
    }
}
