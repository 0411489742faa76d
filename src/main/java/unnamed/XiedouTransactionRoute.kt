/*
 * Shows the transaction screen, imported from the feature package, as a navigation destination
 * whose back callback pops the current entry on the route's controller.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renlavo.xer.feature.xiedou.XiedouTransactionScreen

class XiedouTransactionRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouTransactionScreen(
            onBackClick = { goBack(navController) },
        )
    }

    /**
     * The lambda passed as onBackClick calls this on every tap, and each call pops one entry,
     * returning to the screen that navigated here.
     */
    private fun goBack(navController: NavHostController) { navController.popBackStack() }
}
