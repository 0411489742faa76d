/*
 * Sets up edge-to-edge drawing and applies the given bar colours and icon brightness from Compose,
 * reaching the window through the current view's context and returning early if that context isn't
 * an Activity or has no window.
 */
package unnamed

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun SystemBars(
    statusBarColor: Color = Color.Transparent,
    navigationBarColor: Color = Color.Transparent,
    lightIcons: Boolean = false
) {
    val view = LocalView.current
    val activity = view.context as? Activity ?: return
    val window = activity.window ?: return
    // Kept across recompositions and rebuilt only when the window or view changes.
    val controller = remember(window, view) { SystemBarsController(window, view) }
    
    // Keyed on window, so edge-to-edge is set once per window, not on every recomposition; nothing
    // is undone on disposal.
    DisposableEffect(window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        onDispose {}
    }
    
    // Runs after each successful recomposition, so changed colour arguments reach the window.
    SideEffect {
        // The divider colour needs API 28 and contrast enforcement API 29, hence the version
        // checks.
        if (Build.VERSION.SDK_INT >= 28) {
            window.navigationBarDividerColor = Color.Transparent.toArgb()
        }
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
        }
        window.statusBarColor = statusBarColor.toArgb()
        window.navigationBarColor = navigationBarColor.toArgb()
        // A light bar appearance draws dark icons, so light icons are its inverse.
        controller.isAppearanceLightStatusBars = !lightIcons
        controller.isAppearanceLightNavigationBars = !lightIcons
    }
}

/** The window's insets controller (system bar appearance, show/hide). */
typealias SystemBarsController = WindowInsetsControllerCompat
