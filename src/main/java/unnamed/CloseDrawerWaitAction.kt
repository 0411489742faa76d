/*
 * Suspends until the drawer has animated closed and does nothing else.
 */
package unnamed

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class CloseDrawerWaitAction(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        drawerState.close()
    }
}
