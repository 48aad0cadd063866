/*
 * Draws the inside of the error card as one row: a warning icon followed by the current error
 * message from the rule edit state. Both are tinted with onErrorContainer so they contrast with
 * the errorContainer background that ErrorCardHost gives the card. ErrorCardHost calls it from
 * inside the Card, passing the Card's column scope. It reads state.value while composing, so a new
 * error value recomposes the text.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 错误卡片内容
 */
internal class ErrorCardContent(
    private val state: State<RuleEditState>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            // Content is packed to the start edge after 16dp of horizontal padding.
            // CenterVertically lines the 20dp icon up with the middle of the 14sp text line.
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed content description gives screen readers a label even when the message
                // text is empty.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = "错误",
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                    modifier = Modifier.size(20.dp)
                )
                // A fixed 8dp gap keeps the message from touching the icon.
                Spacer(Modifier.width(8.dp))
                // A null error shows as an empty string, so the row still draws the warning
                // icon with no text.
                Text(
                    text = state.value.error ?: "",
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
