/*
 * Renders MyStarZoneScreen as a navigation destination and hands it the controller that was given
 * when this route object was built.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class MyStarZoneRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MyStarZoneScreen(navController = navController)
    }
}
