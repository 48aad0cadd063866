/*
 * Composable lambda object that draws an IconButton showing BackIcon and runs onClick when tapped.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class ShortTvBackButton(
    private val onClick: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onClick,
            content = BackIcon
        )
    }
}
