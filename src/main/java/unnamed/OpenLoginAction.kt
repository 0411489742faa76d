/*
 * Closes the drawer and then navigates to the login route.
 */
package unnamed

import androidx.navigation.NavController
import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class OpenLoginAction(
    private val drawerState: DrawerState,
    private val navController: NavController,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        drawerState.close()
        // Runs only after close() returns, so if closing is cancelled, login is not opened.
        navController.navigate(AppRoute.LOGIN.route())
    }
}
