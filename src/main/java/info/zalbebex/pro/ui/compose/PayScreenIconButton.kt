/*
 * Icon button that shows the auto-mirrored back arrow, which flips in right-to-left layouts, and
 * forwards clicks to onClick.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun PayScreenIconButton(onClick: () -> Unit) {
    // contentDescription is null, so accessibility services get no label from the icon.
    IconButton(
        onClick = onClick,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
