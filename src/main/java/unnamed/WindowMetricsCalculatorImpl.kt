/*
 * Reads the current window bounds and density from the platform WindowManager and packs them into
 * a WindowMetrics.
 */
package unnamed

import android.content.Context
import android.view.WindowManager

internal object WindowMetricsCalculatorImpl : WindowMetricsCalculator {
    override fun computeWindowMetrics(
        context: Context,
        densityCompatHelper: DensityCompatHelper
    ): WindowMetrics {
        // A context that is not a UI context falls back to the WindowManager of its application
        // context.
        val windowManager =
            if (context.isUiContext()) context.getSystemService(WindowManager::class.java)
            else context.applicationContext.getSystemService(WindowManager::class.java)
        val bounds = windowManager.currentWindowMetrics.bounds
        val density = windowManager.currentWindowMetrics.density

        return WindowMetrics(bounds, density)
    }
}
