/*
 * Binds ServiceQualificationsScreen to a navigation destination, so each composition of invoke
 * draws the screen with the same controller captured when the route object was built.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class ServiceQualificationsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ServiceQualificationsScreen(navController = navController)
    }
}
