package info.zalbebex.pro.ui.compose.base

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** A click without the ripple. */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}

/**
 * Server dates as "yyyy-MM-dd HH:mm:ss": an ISO "T" becomes a space, fractions of a second and a
 * zone suffix are dropped; null or blank gives "-".
 */
fun normalizeDate(date: String?): String {
    if (date.isNullOrBlank()) return "-"
    return date.trim()
        .replace('T', ' ')
        .substringBefore('.')
        .removeSuffix("Z")
        .replace(Regex("[+-]\\d{2}:?\\d{2}$"), "")
}
