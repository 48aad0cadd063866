package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import java.util.UUID

/**
 * One dialog shown by DialogHost. Buttons appear for the texts that are set; a tap runs the
 * button's action and closes the dialog. With input set, the positive button hands the typed text
 * to onInputConfirm. onDismiss runs whenever the dialog closes.
 */
data class DialogConfig(
    val id: String = UUID.randomUUID().toString(),
    val title: String? = null,
    val message: String? = null,
    val annotatedMessage: AnnotatedString? = null,
    val input: DialogInputConfig? = null,
    val customContent: (@Composable () -> Unit)? = null,
    val cancelable: Boolean = true,
    val positiveText: String? = null,
    val neutralText: String? = null,
    val negativeText: String? = null,
    val neutralTextColor: Color? = null,
    val positiveAction: (() -> Unit)? = null,
    val neutralAction: (() -> Unit)? = null,
    val negativeAction: (() -> Unit)? = null,
    val onInputConfirm: ((String) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null,
)

/** The text field of an input dialog. maxLength 0 means no limit. */
data class DialogInputConfig(
    val initialValue: String = "",
    val hint: String = "",
    val label: String = "",
    val maxLength: Int = 0,
    val inputType: KeyboardType = KeyboardType.Text,
    val onValueChange: (String) -> Unit = {},
)
