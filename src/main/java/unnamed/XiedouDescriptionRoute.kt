/*
 * Shows the description screen as a navigation destination and turns its back callback into a pop
 * of the current entry on the route's controller.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renlavo.xer.feature.xiedou.XiedouDescriptionScreen

class XiedouDescriptionRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouDescriptionScreen(
            onBackClick = { goBack(navController) },
        )
    }

    /**
     * popBackStack returns false and leaves the stack as it is when there is nothing to pop; that
     * Boolean is dropped here.
     */
    private fun goBack(navController: NavHostController) { navController.popBackStack() }
}
