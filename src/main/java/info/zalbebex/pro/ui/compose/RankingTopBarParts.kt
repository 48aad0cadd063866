package info.zalbebex.pro.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import info.zalbebex.pro.ui.theme.MyTheme

/** Title of the anime ranking page. */
@Composable
internal fun rankingTopBarTitle() {
    Text(text = "排行榜", color = MyTheme.colors.onBackground)
}

/** Action icon of the ranking page; it leads to the score ranking. */
@Composable
internal fun rankingActionIcon() {
    Icon(imageVector = Icons.Filled.EmojiEvents, contentDescription = "积分排行", tint = MyTheme.colors.onBackground)
}
