/*
 * Picks a window-bounds strategy for an Activity by SDK level: selectImplementation returns one
 * object, and callers pass each Activity to its computeWindowBounds to get a Rect.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.os.Build

public interface ActivityBoundsProvider {

    public fun computeWindowBounds(activity: Activity): Rect

    public companion object {

        public val TAG: String = ActivityBoundsProvider::class.java.simpleName

        public fun selectImplementation(): ActivityBoundsProvider {
            // Branches run from the newest API down, so a device on 31 takes the 30 branch.
            return when {
                Build.VERSION.SDK_INT >= 30 -> Api30ActivityBounds
                Build.VERSION.SDK_INT >= 29 -> Api29ActivityBounds
                Build.VERSION.SDK_INT >= 28 -> SafeAreaBounds
                else -> BaseActivityBounds
            }
        }
    }
}
