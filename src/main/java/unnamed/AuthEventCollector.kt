/*
 * Collects authentication events and sends the user to the login route when they are not logged in
 * or their token has expired.
 */
package unnamed

import androidx.navigation.NavController
import com.renlavo.xer.core.network.AuthEventBus
import kotlinx.coroutines.flow.FlowCollector

internal class AuthEventCollector(
    private val navController: NavController,
) : FlowCollector<AuthEventBus.AuthEvent> {
    override suspend fun emit(event: AuthEventBus.AuthEvent) {
        when (event) {
            is AuthEventBus.AuthEvent.NotLoggedIn,
            is AuthEventBus.AuthEvent.TokenExpired -> {
                navController.navigate(AppRoute.LOGIN.route()) {
                    // A repeated event does not stack a second login screen while login is already
                    // on top.
                    launchSingleTop = true
                }
            }
        }
    }
}
