/*
 * Presents the recharge screen as a navigation destination whose only callback, back, pops the
 * current entry off the controller's stack.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class XiedouRechargeRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouRechargeScreen(
            onBackClick = { goBack(navController) },
        )
    }

    /**
     * A pop goes back to whichever entry lies beneath, which is the caller that navigated to this
     * route.
     */
    private fun goBack(navController: NavHostController) { navController.popBackStack() }
}
