/*
 * Builds a uh5 from the window manager's current window bounds and the display density taken from
 * the context's resources.
 */
package unnamed

import android.content.Context
import android.view.WindowManager

object ScreenInfoProvider : yh5 {

    override fun a(context: Context, densityCompatHelper: wj0): uh5 {
        val windowManager = context.getSystemService(WindowManager::class.java)
        val densityFromResources = context.resources.displayMetrics.density
        // These bounds are in pixels and cover the whole current window.
        val bounds = windowManager.currentWindowMetrics.bounds

        return uh5(
            bounds,
            densityFromResources
        )
    }
}
