/*
 * Draws the code string of one AuthCode as a single Compose Text in heavy white monospace type,
 * centered.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.mvp.model.entity.AuthCode

private class AuthCodeItemCardCodeText(
    private val authCode: AuthCode
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Monospace glyphs with 4.sp letter spacing give every character the same width and a
        // clear gap, so the code reads character by character; 16.dp side and 5.dp vertical
        // padding keep it off neighbouring content.
        Text(
            text = authCode.code,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 4.sp,
            textAlign = TextAlign.Center
        )
    }
}
