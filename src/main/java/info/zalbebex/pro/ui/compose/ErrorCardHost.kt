/*
 * Wraps ErrorCardContent in a card with 8dp rounded corners, the theme's errorContainer colour and
 * 6dp elevation. It takes an AnimatedVisibilityScope, so it fits as the content of an
 * AnimatedVisibility block that shows and hides the error.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

/**
 * 错误卡片
 */
internal class ErrorCardHost(
    private val state: State<RuleEditState>,
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        with(visibilityScope) {
            Card(
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 6.dp
                )
            ) {
                // Inside Card the receiver is a ColumnScope, which is passed on to
                // ErrorCardContent together with the same state.
                ErrorCardContent(state)(this)
            }
        }
    }
}
