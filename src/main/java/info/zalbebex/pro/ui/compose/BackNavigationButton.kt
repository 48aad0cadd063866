/*
 * Wraps the back icon in an icon button that calls onClick when tapped.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BackNavigationButton(onClick: () -> Unit) = IconButton(onClick = onClick) {
    BackIcon()
}
