/*
 * Shows the editor heading in bold white 18sp text. A non-null existingName gives the edit-rule
 * title; null gives the new-rule title.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RuleEditTitle(existingName: String?) = Text(
    text = if (existingName != null) "编辑规则" else "新增规则",
    color = Color.White,
    fontSize = 18.sp,
    fontWeight = FontWeight.Bold
)
