package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renlavo.xer.feature.xiedou.XiedouTransactionScreen

/**
 * Only back is wired, as a callback; the screen never receives the controller.
 */
class XiedouTransactionRoute(private val navController: i52) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        XiedouTransactionScreen(
            onBack = { goBack(navController) },
        )
    }

    private fun goBack(navController: i52) { navController.Y() }
}
