/*
 * Makes MineScreen a navigation destination by holding the navigator and two action callbacks from
 * the caller and handing them on unchanged each time Content is composed.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// ═══════════════════════════════════════════════════════════════════════════
// 我的
// ═══════════════════════════════════════════════════════════════════════════
internal class MineRoute(
    private val navigator: NavHostController,
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The navigator itself is passed down, so MineScreen can navigate directly instead of only
        // through callbacks built here.
        MineScreen(
            navigator = navigator,
            onFirstAction = onFirstAction,
            onSecondAction = onSecondAction
        )
    }
}
