package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import info.zalbebex.pro.ui.theme.MyTheme

/** Shows every dialog the manager holds, the latest on top. */
@Composable
fun DialogHost(dialogManager: DialogManager) {
    dialogManager.dialogConfigs.toList().forEach { config ->
        ConfigDialog(config) { dialogManager.dismissDialog(config.id) }
    }
}

@Composable
private fun ConfigDialog(config: DialogConfig, close: () -> Unit) {
    val input = config.input
    var text by remember(config.id) { mutableStateOf(input?.initialValue ?: "") }

    AlertDialog(
        onDismissRequest = { if (config.cancelable) close() },
        properties = DialogProperties(
            dismissOnBackPress = config.cancelable,
            dismissOnClickOutside = config.cancelable
        ),
        containerColor = MyTheme.colors.dialogBackground,
        title = config.title?.let { { Text(it) } },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                when {
                    config.annotatedMessage != null -> Text(config.annotatedMessage)
                    config.message != null -> Text(config.message)
                }
                if (input != null) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = {
                            if (input.maxLength <= 0 || it.length <= input.maxLength) {
                                text = it
                                input.onValueChange(it)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = if (input.label.isNotEmpty()) ({ Text(input.label) }) else null,
                        placeholder = if (input.hint.isNotEmpty()) ({ Text(input.hint) }) else null,
                        keyboardOptions = KeyboardOptions(keyboardType = input.inputType)
                    )
                }
                config.customContent?.invoke()
            }
        },
        confirmButton = {
            config.positiveText?.let { label ->
                TextButton(onClick = {
                    close()
                    config.positiveAction?.invoke()
                    if (input != null) config.onInputConfirm?.invoke(text)
                }) { Text(label) }
            }
        },
        dismissButton = {
            Row {
                config.neutralText?.let { label ->
                    TextButton(onClick = {
                        close()
                        config.neutralAction?.invoke()
                    }) {
                        if (config.neutralTextColor != null) Text(label, color = config.neutralTextColor) else Text(label)
                    }
                }
                config.negativeText?.let { label ->
                    TextButton(onClick = {
                        close()
                        config.negativeAction?.invoke()
                    }) { Text(label) }
                }
            }
        }
    )
}
