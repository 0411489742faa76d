package unnamed

import android.app.Activity
import android.graphics.Rect

/**
 * [ActivityBoundsProvider] that adds the navigation bar size to the display rect when the
 * rect plus the navigation bar makes up the real display size.
 */
object NavBarAwareRectProvider : ActivityBoundsProvider {
    override fun computeWindowBounds(activity: Activity): Rect {
        val rect = Rect()
        val display = activity.windowManager.defaultDisplay
        display.getRectSize(rect)

        if (!DeviceChecks.hasNavigationBar(activity)) {
            return rect
        }

        // Display#getRectSize may leave out the navigation bar. Compare against the real size
        // and add the navigation bar size back, if so.
        val realSize = DisplaySizes.getRealSize(display)
        val navigationBarHeight = DisplayUtils.getNavigationBarHeight(activity)

        // Add the bar only where it exactly closes the gap. For example, bottom 2280 plus bar 120
        // equals real height 2400. The bottom edge is tried first, and otherwise the rect is
        // unchanged.
        if (rect.bottom + navigationBarHeight == realSize.y) {
            rect.bottom += navigationBarHeight
        } else if (rect.right + navigationBarHeight == realSize.x) {
            rect.right += navigationBarHeight
        }

        return rect
    }
}
