package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import info.zalbebex.pro.ui.theme.MyTheme

/** What the download dialog offers: login first, or pay with score / watch an ad. */
sealed class DownloadDialogState {
    object NotLoggedIn : DownloadDialogState()
    data class LoggedIn(val score: Int, val cost: Int) : DownloadDialogState()
}

/** The choices of the download dialog. */
interface DownloadDialogActions {
    fun onLogin()
    fun onPayDownload()
    fun onWatchAd()
    fun onDismiss()
}

/** The download dialog as a Compose dialog; closing it calls actions.onDismiss. */
@Composable
fun DownloadConfirmationDialog(state: DownloadDialogState, actions: DownloadDialogActions) {
    val holder = remember { mutableStateOf(state) }
    holder.value = state
    Dialog(onDismissRequest = { actions.onDismiss() }) {
        DownloadDialogContent(stateState = holder, actions = actions)
    }
}

/** Body of the download dialog. */
@Composable
fun DownloadDialogContent(stateState: MutableState<DownloadDialogState>, actions: DownloadDialogActions) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp)
            .background(MyTheme.colors.dialogBackground, RoundedCornerShape(12.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("下载", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MyTheme.colors.onSurface)
        when (val state = stateState.value) {
            DownloadDialogState.NotLoggedIn -> {
                Text("登录后才能下载", color = MyTheme.colors.onSurfaceVariant)
                Button(onClick = { actions.onLogin() }, modifier = Modifier.fillMaxWidth()) { Text("去登录") }
            }
            is DownloadDialogState.LoggedIn -> {
                Text("当前积分: ${state.score}", color = MyTheme.colors.onSurfaceVariant)
                Button(onClick = { actions.onPayDownload() }, modifier = Modifier.fillMaxWidth()) {
                    Text("消耗${state.cost}积分下载")
                }
                OutlinedButton(onClick = { actions.onWatchAd() }, modifier = Modifier.fillMaxWidth()) {
                    Text("观看广告免费下载")
                }
            }
        }
        TextButton(onClick = { actions.onDismiss() }) { Text("取消") }
    }
}
