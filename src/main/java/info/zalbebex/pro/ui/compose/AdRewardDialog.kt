package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme

/** Content of the "watch an ad" dialog; a locked dialog cannot be closed. */
data class AdRewardState(
    val title: String = "",
    val message: String = "",
    val locked: Boolean = false,
)

/** The choices of the "watch an ad" dialog. */
interface AdRewardDialogActions {
    fun onWatchAd()
    fun onClose()
    fun onBackBlocked()
}

@Composable
fun AdRewardDialogContent(state: MutableState<AdRewardState>, actions: AdRewardDialogActions) {
    val current = state.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp)
            .background(MyTheme.colors.dialogBackground, RoundedCornerShape(12.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (current.title.isNotEmpty()) {
            Text(current.title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MyTheme.colors.onSurface)
        }
        if (current.message.isNotEmpty()) {
            Text(current.message, color = MyTheme.colors.onSurfaceVariant)
        }
        Button(onClick = { actions.onWatchAd() }, modifier = Modifier.fillMaxWidth()) { Text("观看广告") }
        if (!current.locked) {
            TextButton(onClick = { actions.onClose() }) { Text("关闭") }
        }
    }
}
