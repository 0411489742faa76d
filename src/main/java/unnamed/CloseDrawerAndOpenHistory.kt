/*
 * Closes the drawer and then navigates to the history route.
 */
package unnamed

import androidx.navigation.NavController
import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class CloseDrawerAndOpenHistory(
    private val drawerState: DrawerState,
    private val navController: NavController,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        drawerState.close()
        // Runs only after close() returns, so if closing is cancelled, no navigation happens.
        navController.navigate(AppRoute.HISTORY.route())
    }
}
