/*
 * Renders a one-row bar inside an AnimatedVisibilityScope with a headset icon and one line of text
 * built from the view model's last-played title and position text. Tapping the bar runs
 * OpenLastShortTvAction with the model and context. The caller must show it only while
 * model.lastPlay.value is non-null.
 */
package info.zalbebex.pro.ui.compose

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.theme.MyTheme

/** 继续观看提示条 */
@Composable
internal fun AnimatedVisibilityScope.ShortTvContinueBar(
    model: ShortTvViewModel,
    context: Context
) {
    // lastPlay.value is force-unwrapped here and again in the Text, so a null value throws instead
    // of hiding the bar.
    val title = model.lastPlay.value!!.title
    // Modifier order matters: the outer padding is outside the click area, and clickable comes
    // before clip, so the ripple is not rounded.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp, horizontal = 20.dp)
            .clickable(onClick = OpenLastShortTvAction(model, context))
            .clip(RoundedCornerShape(6.dp))
            .background(MyTheme.colors.surface)
            .padding(vertical = 12.dp, horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Headset,
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        // The leading spaces separate the text from the icon because the Row adds no spacing, and
        // long titles are cut with an ellipsis on one line.
        Text(
            text = "  继续观看: ${title} · ${model.lastPlay.value!!.positionTxt}",
            fontSize = 14.sp,
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
