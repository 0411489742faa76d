/*
 * Styles a window for edge-to-edge drawing. It turns off fitting to system windows, colours each
 * bar from its style according to its darkness, and sets the icon appearance of each bar through a
 * bars controller.
 */
package unnamed

import android.view.View
import android.view.Window

internal class SystemBarStyler : StatusBarStyler {

    override fun apply(
        statusBarStyle: SystemBarStyle,
        navigationBarStyle: SystemBarStyle,
        window: Window,
        view: View,
        statusBarIsDark: Boolean,
        navigationBarIsDark: Boolean,
    ) {
        window.apply {
            @Suppress("DEPRECATION")
            EdgeToEdgeUtils.setDecorFitsSystemWindows(this, false)
            @Suppress("DEPRECATION")
            statusBarColor = statusBarStyle.getColor(statusBarIsDark)
            @Suppress("DEPRECATION")
            navigationBarColor = navigationBarStyle.getColor(navigationBarIsDark)
            val controller = SystemBarsController(this, view)
            // Light appearance is the opposite of the dark flag. For example, statusBarIsDark true
            // sets it to false, and a dark bar of false sets it to true.
            controller.isAppearanceLightStatusBars = !statusBarIsDark
            controller.isAppearanceLightNavigationBars = !navigationBarIsDark
        }
    }

}
