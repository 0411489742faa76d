/*
 * Hosts the main Xiedou screen as a navigation destination and turns its four callbacks into calls
 * on the stored controller. Back pops the current entry. Description, recharge and transaction
 * each push the matching AppRoute path on top of this one, so popping from those screens comes
 * back here.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class XiedouScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouScreen(
            onBackClick = { goBack(navController) },
            onDescriptionClick = { openDescription(navController) },
            onRechargeClick = { openRecharge(navController) },
            onTransactionClick = { openTransaction(navController) },
        )
    }

    private fun goBack(navController: NavHostController) { navController.popBackStack() }
    /**
     * navigate with a bare route string always pushes a new entry, and no launchSingleTop option
     * is set, so two quick taps push two copies.
     */
    private fun openDescription(navController: NavHostController) { navController.navigate(AppRoute.XIEDOU_DESCRIPTION.route) }
    private fun openRecharge(navController: NavHostController) { navController.navigate(AppRoute.XIEDOU_RECHARGE.route) }
    private fun openTransaction(navController: NavHostController) { navController.navigate(AppRoute.XIEDOU_TRANSACTION.route) }
}
