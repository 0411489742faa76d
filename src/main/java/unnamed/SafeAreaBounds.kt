/*
 * Computes an activity's window bounds in pixels by reading the non-public windowConfiguration
 * field of the current Configuration through reflection. It takes the full bounds when the
 * activity is fullscreen and the app bounds otherwise. If a reflection step fails, it uses
 * DisplayUtils' fallback bounds instead. The result is compared with the display's real size, and
 * an edge is pushed back out to the display edge when the gap matches the navigation bar height or
 * a cutout safe inset.
 */
package unnamed

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import java.lang.reflect.InvocationTargetException

object SafeAreaBounds : ActivityBoundsProvider {

    override fun computeWindowBounds(activity: Activity): Rect {
        val storeBounds = Rect()
        val windowConfiguration = activity.resources.configuration
        try {
            val windowConfigField =
                Configuration::class.java.getDeclaredField("windowConfiguration")
            windowConfigField.isAccessible = true
            // The field is read from the activity's Configuration object, whose local name here is
            // windowConfiguration.
            val windowConfig = windowConfigField.get(windowConfiguration)
            // we're fullscreen
            if (DeviceChecks.isFullscreen(activity)) {
                val maximumWindowMetricsMethod =
                    windowConfig.javaClass.getDeclaredMethod("getBounds")
                storeBounds.set(maximumWindowMetricsMethod.invoke(windowConfig) as Rect)
            } else {
                val maximumWindowMetricsMethod =
                    windowConfig.javaClass.getDeclaredMethod("getAppBounds")
                storeBounds.set(maximumWindowMetricsMethod.invoke(windowConfig) as Rect)
            }
        } catch (e: Exception) {
            // Only reflection failures are logged and replaced by fallback bounds; any other
            // exception is rethrown unchanged.
            when (e) {
                is NoSuchFieldException,
                is NoSuchMethodException,
                is IllegalAccessException,
                is InvocationTargetException,
                    -> {
                    Log.w(ActivityBoundsProvider.tag, e)
                    DisplayUtils.computeFallbackBounds(activity, storeBounds)
                }

                else -> throw e
            }
        }

        val display = activity.windowManager.defaultDisplay
        val displaySize = Point()
        display.getRealSize(displaySize)

        if (!DeviceChecks.isFullscreen(activity)) {
            // This correction runs only when not fullscreen, because fullscreen bounds already
            // come from getBounds.
            val navBarHeight = DisplayUtils.getNavigationBarHeight(activity)

            // For example, with bounds bottom 2200, bar height 140 and display height 2340, the
            // bottom becomes 2340. Only the first matching case, checked in the order bottom,
            // right, left, is applied.
            val isRotatedSmallHorizontalBar =
                storeBounds.bottom + navBarHeight == displaySize.y
            val isRotatedSmallVerticalBar =
                storeBounds.right + navBarHeight == displaySize.x
            val isRotatedSmallVerticalBarLeft =
                storeBounds.left == navBarHeight

            if (isRotatedSmallHorizontalBar) {
                storeBounds.bottom += navBarHeight
            } else if (isRotatedSmallVerticalBar) {
                storeBounds.right += navBarHeight
            } else if (isRotatedSmallVerticalBarLeft) {
                storeBounds.left = 0
            }
        }

        // If window bounds size does not match display size, cutout may be inset.
        if (storeBounds.width() < displaySize.x || storeBounds.height() < displaySize.y) {
            if (!DeviceChecks.isFullscreen(activity)) {
                DisplayUtils.getDisplayCutout(display)?.let { displayCutout ->
                    if (storeBounds.left == DisplayCutoutInsets.safeInsetLeft(displayCutout)) {
                        storeBounds.left = 0
                    }
                    if (displaySize.x - storeBounds.right == DisplayCutoutInsets.safeInsetRight(displayCutout)) {
                        storeBounds.right += DisplayCutoutInsets.safeInsetRight(displayCutout)
                    }
                    if (storeBounds.top == DisplayCutoutInsets.safeInsetTop(displayCutout)) {
                        storeBounds.top = 0
                    }
                    if (displaySize.y - storeBounds.bottom == DisplayCutoutInsets.safeInsetBottom(displayCutout)) {
                        storeBounds.bottom += DisplayCutoutInsets.safeInsetBottom(displayCutout)
                    }
                }
            }
        }
        return storeBounds
    }

}
