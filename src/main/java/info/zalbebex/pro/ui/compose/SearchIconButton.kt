/*
 * Draws a search icon button whose click runs a SearchClickAction built from the keyboard
 * controller and the shared visibility, query and input states.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController

@Composable
/* local */ fun SearchIconButton(
    controller: SoftwareKeyboardController,
    visibleState: MutableState<Boolean>,
    queryState: MutableState<String>,
    inputState: MutableState<String>,
) {
    IconButton(
        onClick = remember(controller) {
            SearchClickAction(controller, visibleState, queryState, inputState)
        },
        content = {
            Icon(imageVector = Icons.Default.Search, contentDescription = null)
        }
    )
}
