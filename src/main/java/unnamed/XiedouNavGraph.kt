/*
 * Adds four routes to the navigation graph, all shown with composableSlideHorizontal. The main
 * screen navigates to the description, recharge and transaction routes; each of those three only
 * pops the back stack.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.renlavo.xer.feature.xiedou.XiedouDescriptionScreen
import com.renlavo.xer.feature.xiedou.XiedouTransactionScreen

fun NavGraphBuilder.xiedouGraph(navController: NavHostController) {
    // Each click pushes its route on top of this one, so popping the back stack from a sub-screen
    // returns here.
    composableSlideHorizontal(AppRoute.XIEDOU.route()) {
        XiedouScreen(
            onBackClick = { navController.popBackStack() },
            onDescriptionClick = { navController.navigate(AppRoute.XIEDOU_DESCRIPTION.route()) },
            onRechargeClick = { navController.navigate(AppRoute.XIEDOU_RECHARGE.route()) },
            onTransactionClick = { navController.navigate(AppRoute.XIEDOU_TRANSACTION.route()) }
        )
    }
    composableSlideHorizontal(AppRoute.XIEDOU_DESCRIPTION.route()) {
        XiedouDescriptionScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
    composableSlideHorizontal(AppRoute.XIEDOU_RECHARGE.route()) {
        XiedouRechargeScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
    composableSlideHorizontal(AppRoute.XIEDOU_TRANSACTION.route()) {
        XiedouTransactionScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
