package info.zalbebex.pro.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's own colour set, read by screens as MyTheme.colors.*. ZalbebexTheme provides the set
 * for the chosen theme colour and dark mode.
 */
@Immutable
data class ZalbebexColors(
    val primary: Color,
    val onPrimary: Color,
    val accent: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val textPrimary: Color,
    val titleColor: Color,
    val subtitleColor: Color,
    val hintText: Color,
    val navigationBackground: Color,
    val dialogBackground: Color,
    val viewHoverBg: Color,
    val topBarBackground: Color,
    val bottomBarBackground: Color,
    val cardBackground: Color,
    val cardText: Color,
    val usedCardBackground: Color,
    val usedBadgeBackground: Color,
)

/** Light colours around the given theme colour. */
fun lightZalbebexColors(primary: Color) = ZalbebexColors(
    primary = primary,
    onPrimary = Color.White,
    accent = primary,
    background = Color(0xFFF5F5F5),
    onBackground = Color(0xFF212121),
    surface = Color.White,
    onSurface = Color(0xFF212121),
    onSurfaceVariant = Color(0xFF757575),
    textPrimary = Color(0xFF212121),
    titleColor = Color(0xFF212121),
    subtitleColor = Color(0xFF9E9E9E),
    hintText = Color(0xFF9E9E9E),
    navigationBackground = Color.White,
    dialogBackground = Color.White,
    viewHoverBg = Color(0xFFF0F0F0),
    topBarBackground = Color.White,
    bottomBarBackground = Color.White,
    cardBackground = Color.White,
    cardText = Color(0xFF616161),
    usedCardBackground = Color(0xFFEEEEEE),
    usedBadgeBackground = Color(0xFF9E9E9E),
)

/** Dark colours around the given theme colour. */
fun darkZalbebexColors(primary: Color) = ZalbebexColors(
    primary = primary,
    onPrimary = Color.White,
    accent = primary,
    background = Color(0xFF121212),
    onBackground = Color(0xFFE0E0E0),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFE0E0E0),
    onSurfaceVariant = Color(0xFFAAAAAA),
    textPrimary = Color(0xFFE0E0E0),
    titleColor = Color(0xFFE0E0E0),
    subtitleColor = Color(0xFF9E9E9E),
    hintText = Color(0xFF757575),
    navigationBackground = Color(0xFF1E1E1E),
    dialogBackground = Color(0xFF2A2A2A),
    viewHoverBg = Color(0xFF2A2A2A),
    topBarBackground = Color(0xFF1E1E1E),
    bottomBarBackground = Color(0xFF1E1E1E),
    cardBackground = Color(0xFF2A2A2A),
    cardText = Color(0xFFBDBDBD),
    usedCardBackground = Color(0xFF1A1A1A),
    usedBadgeBackground = Color(0xFF616161),
)

val LocalZalbebexColors = staticCompositionLocalOf { lightZalbebexColors(Color(0xFF2196F3)) }

object MyTheme {
    /** The colours provided by the nearest ZalbebexTheme. */
    val colors: ZalbebexColors
        @Composable
        @ReadOnlyComposable
        get() = LocalZalbebexColors.current
}
