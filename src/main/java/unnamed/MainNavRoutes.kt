package unnamed

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.renlavo.xer.feature.auth.LoginScreen
import com.renlavo.xer.feature.auth.VerifyCodeScreen

/**
 * The routes of the main graph that no nested graph registers: the HOME tab (a graph "home" whose
 * start is the video feed "home/feed") and the login pages.
 */
object MainNavRoutes {

    const val HOME_FEED = "home/feed"

    fun addRoutes(
        builder: NavGraphBuilder,
        navController: NavHostController,
        onLogin: () -> Unit,
        onNavigateToStarZoneSearch: () -> Unit,
        onLogout: () -> Unit,
        openFullscreenVideo: (VideoInfo, Long, Boolean) -> Unit,
        onNavigateToUserProfile: (String) -> Unit,
        onOpenTopicDetail: (String) -> Unit,
        onOpenLocationView: (String, String, Double, Double) -> Unit,
        enableVoiceAssistant: (Boolean) -> Unit,
        onEditVideo: (VideoInfo) -> Unit
    ) {
        builder.navigation(startDestination = HOME_FEED, route = AppRoute.HOME.route) {
            composable(HOME_FEED) { backStackEntry ->
                VideoScreen(
                    backStackEntry = backStackEntry,
                    onLogin = onLogin,
                    onNavigateToStarZoneSearch = onNavigateToStarZoneSearch,
                    openFullscreenVideo = openFullscreenVideo,
                    onNavigateToUserProfile = onNavigateToUserProfile,
                    onOpenTopicDetail = onOpenTopicDetail,
                    onOpenLocationView = onOpenLocationView,
                    enableVoiceAssistant = enableVoiceAssistant,
                    onEditVideo = onEditVideo
                )
            }
        }

        builder.composableSlideVertical(AppRoute.LOGIN.route) {
            LoginScreen(
                onCloseClick = { navController.popBackStack(); navController.leftEmptyToHome() },
                onNavigateToVerifyCode = { phone -> navController.navigate(buildVerifyCodeRoute(phone)) }
            )
        }

        builder.composableSlideHorizontal(
            route = AppRoute.VERIFY_CODE.route + "?phone={phone}",
            arguments = listOf(
                navArgument("phone") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStackEntry ->
            val phone = backStackEntry.arguments?.getString("phone") ?: ""
            VerifyCodeScreen(
                phone = phone,
                onBack = { navController.popBackStack() },
                onVerified = {
                    // Logged in: leave both login pages and return to the screen that asked for it.
                    navController.popBackStack(AppRoute.LOGIN.route, inclusive = true)
                    navController.leftEmptyToHome()
                }
            )
        }
    }
}

/**
 * Login opened through MainActivity's target_tab ("login", from a web page) is the only entry (MainScreen clears
 * the stack for it): leaving it would leave an empty screen, so the HOME tab opens instead.
 */
private fun NavHostController.leftEmptyToHome() {
    if (currentBackStackEntry == null) navigate(AppRoute.HOME.route)
}

/**
 * The mall page (opened from the home drawer's "shop" entry).
 */
fun NavGraphBuilder.addShopGraph(navController: NavHostController) {
    composableSlideHorizontal(AppRoute.MALL.route, content = XerNavigationSingletons.mallScreenContent)
}
