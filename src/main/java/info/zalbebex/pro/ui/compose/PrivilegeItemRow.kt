package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme

/** Gold gradient of the VIP texts. */
val accentGradient: Brush = Brush.linearGradient(listOf(Color(0xFFFFC107), Color(0xFFFF7043)))

/** One line of the VIP privilege list: a gradient dot and the text. */
@Composable
fun PrivilegeItemRow(text: String) {
    Row(verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .padding(top = 6.dp)
                .size(6.dp)
                .background(accentGradient, CircleShape)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            color = MyTheme.colors.onSurface,
            fontSize = 14.sp
        )
    }
}
