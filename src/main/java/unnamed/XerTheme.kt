/*
 * Wraps the given content in MaterialTheme with a colour scheme picked by isSystemInDarkTheme, so
 * the scheme follows the system setting and the content recomposes when it changes.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's Material3 theme, light or dark after the system setting. */
@Composable
fun XerTheme(content: @Composable () -> Unit) {
    val colorScheme = if (isSystemInDarkTheme()) {
        // Both schemes share one primary colour and differ only in background and surface; every
        // other colour role keeps the Material3 default for its mode.
        darkColorScheme(
            primary = Color(0xFFFF4D6A),
            background = Color(0xFF000000),
            surface = Color(0xFF121212),
        )
    } else {
        lightColorScheme(
            primary = Color(0xFFFF4D6A),
            background = Color.White,
            surface = Color.White,
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
