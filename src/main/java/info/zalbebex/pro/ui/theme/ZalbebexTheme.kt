package info.zalbebex.pro.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.colorResource
import info.zalbebex.pro.util.cache.ThemeCache

/**
 * App theme: the theme colour follows ThemeCache's toolbar colour and dark mode follows the
 * stored dark-mode setting unless the caller fixes it.
 */
@Composable
fun ZalbebexTheme(
    darkTheme: Boolean = ThemeCache.isDarkMode(),
    content: @Composable () -> Unit
) {
    val primary = colorResource(ThemeCache.getToolbarColor())
    val colors = if (darkTheme) darkZalbebexColors(primary) else lightZalbebexColors(primary)
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary = primary,
            background = colors.background,
            surface = colors.surface,
            onBackground = colors.onBackground,
            onSurface = colors.onSurface,
        )
    } else {
        lightColorScheme(
            primary = primary,
            background = colors.background,
            surface = colors.surface,
            onBackground = colors.onBackground,
            onSurface = colors.onSurface,
        )
    }
    CompositionLocalProvider(LocalZalbebexColors provides colors) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
