package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Back is the only action wired; scope and entry go unread.
 */
class XiedouRechargeRoute(private val navController: i52) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouRechargeScreen(
            onBack = { goBack(navController) },
        )
    }

    private fun goBack(navController: i52) { navController.Y() }
}
