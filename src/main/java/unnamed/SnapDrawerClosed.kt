/*
 * Sets the drawer to closed at once with no closing animation, unlike close().
 */
package unnamed

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import kotlinx.coroutines.CoroutineScope

internal class SnapDrawerClosed(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        drawerState.snapTo(DrawerValue.Closed)
    }
}
