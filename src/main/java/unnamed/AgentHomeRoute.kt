/*
 * Makes the agent home screen a navigation destination: picking an agent opens a webview route
 * built from the given URL, and the login callback opens the login route.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// ═══════════════════════════════════════════════════════════════════════════
// 智能体首页
// ═══════════════════════════════════════════════════════════════════════════
internal class AgentHomeRoute(private val navigator: NavHostController) {
    /**
     * Neither scope nor backStackEntry is read here.
     */
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        AgentHomeScreen(
            source = "",
            onNavigateToAgent = { url ->
                navigator.navigate(buildWebviewRoute("\u667a\u80fd\u4f53", url))
            },
            onNavigateToLogin = { navigator.navigate(AppRoute.LOGIN.route) }
        )
    }
}
