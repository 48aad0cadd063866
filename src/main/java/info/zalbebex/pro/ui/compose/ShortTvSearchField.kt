/*
 * Single-line search TextField that keeps two states apart. The query state follows every
 * keystroke, while the input state receives the query only when the user presses the IME Search
 * key with non-blank text. The focusRequester modifier ties the field to the passed requester, so
 * a FocusRequestAction built on the same requester can move focus here. The container and
 * indicator colors are transparent, and the focused text and cursor are white.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction

class ShortTvSearchField(
    private val requester: FocusRequester,
    private val controller: SoftwareKeyboardController?,
    private val query: MutableState<String>,
    private val input: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextField(
            value = getSearchQuery(query),
            onValueChange = { setSearchQuery(query, it) },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    if (getSearchQuery(query).isNotBlank()) {
                        // Only this action copies the query into the keyword; for example, "   "
                        // fails isNotBlank, so the keyword and the keyboard both stay as they
                        // were.
                        setSearchKeyword(input, getSearchQuery(query))
                        controller?.hide()
                    }
                }
            ),
            singleLine = true,
            placeholder = {},
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                cursorColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
