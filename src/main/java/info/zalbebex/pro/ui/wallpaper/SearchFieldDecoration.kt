/*
 * Draws the decoration around a search text field: a search icon, the field with a placeholder,
 * and a clear button. It reads model.query.value to decide which extras appear, and the clear
 * button writes back to the same query through ClearQueryAction.
 */
package info.zalbebex.pro.ui.wallpaper

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SearchFieldDecoration(model: WallpaperViewModel, innerTextField: @Composable () -> Unit) {
    // RoundedCornerShape(50) is a 50 percent corner radius, so the translucent white background
    // has fully round ends.
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(50)).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Null content description marks the search icon as decorative.
        Icon(Icons.Default.Search, null, Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.6f))
        Spacer(Modifier.width(6.dp))
        // Weight 1f gives the text area all leftover width, which pushes the clear icon to the
        // right end.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Placeholder is drawn before innerTextField in the Box, so typed text sits above it.
            // It shows only while the query is empty.
            if (model.query.value.isEmpty()) Text("搜索壁纸...", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            innerTextField()
        }
        // Padding comes after clickable, so the whole 20 dp circle takes taps while the icon is
        // inset by 2 dp.
        if (model.query.value.isNotEmpty()) Icon(Icons.Default.Close, "清除", Modifier.size(20.dp).clip(CircleShape).clickable(onClick = ClearQueryAction(model)).padding(2.dp), tint = Color.White.copy(alpha = 0.6f))
    }
}
