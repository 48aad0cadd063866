/*
 * Builds the top bar body for one AnimatedContent state. False shows a fixed bold title, and true
 * shows a single-line search field bound to model.query. On entering search it requests focus and
 * the keyboard once through a LaunchedEffect. Edits go to QueryChangeHandler, the IME Search key
 * goes to SearchKeyboardAction with focusManager and model, and the area around the field comes
 * from SearchFieldDecoration.
 */
package info.zalbebex.pro.ui.wallpaper

import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme

// AnimatedContentScope 顶栏内容渲染：根据搜索状态切换标题或搜索输入框
internal class WallpaperTopBarContent(
    private val model: WallpaperViewModel,
    private val focusManager: FocusManager
) : @Composable (AnimatedContentScope, Boolean) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, isSearch: Boolean) {
        // isSearch is the state AnimatedContent hands in, not a fresh read of searchVisible, so
        // the outgoing copy keeps its old branch until its exit transition ends.
        if (isSearch) {
            // 搜索模式：显示输入框，自动聚焦并弹出键盘
            val focusRequester = remember { FocusRequester() }
            // The controller can be null when none is provided, and it is passed on to
            // focusAndShowKeyboard as it is.
            val keyboardController = LocalSoftwareKeyboardController.current
            // The lambda is remembered per keyboardController, so a new controller gives a new
            // lambda object. LaunchedEffect is keyed on Unit, though, so it does not restart when
            // only the block changes.
            val focusEffect: suspend CoroutineScope.() -> Unit = remember(keyboardController) {
                { focusAndShowKeyboard(focusRequester, keyboardController) }
            }
            // Keyed on Unit, the effect starts when this branch enters composition and is
            // cancelled when it leaves, so every switch into search asks for focus again.
            LaunchedEffect(Unit, block = focusEffect)
            // The text comes from model.query, so each edit shows only after
            // QueryChangeHandler writes it back to the model.
            BasicTextField(
                value = model.query.value,
                onValueChange = QueryChangeHandler(model),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 14.sp
                ),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = SearchKeyboardAction(
                        focusManager = focusManager,
                        model = model
                    )
                ),
                singleLine = true,
                cursorBrush = SolidColor(MyTheme.colors.primary),
                decorationBox = { innerTextField -> SearchFieldDecoration(model, innerTextField) }
            )
        } else {
            // 普通模式：显示标题
            Text(
                text = "动态壁纸",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
