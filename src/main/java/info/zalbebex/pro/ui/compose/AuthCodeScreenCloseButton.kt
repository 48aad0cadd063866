/*
 * Draws a back-arrow icon button that calls the supplied onClose callback on tap; with a null
 * content description, accessibility services announce no label for it.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class AuthCodeScreenCloseButton(
    private val onClose: () -> Unit
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onClose,
            content = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
