/*
 * Registers the screens of the "mine" section in a navigation graph. Each AppRoute route is bound
 * to a composable that gets the same NavController, so every screen can push routes or pop itself.
 * Most pages enter with a horizontal slide, and interest selection uses a vertical one. The
 * add-resident and WebView routes carry optional query arguments, which are read back from the
 * back stack entry and given defaults before they reach their screens. Interest selection fetches
 * its options through a Hilt view model and closes by popping the back stack.
 */
package unnamed

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.renlavo.xer.mine.SettingsScreen
import com.renlavo.xer.mine.WebViewScreen
import com.renlavo.xer.ui.fetchAllInterests

/**
 * Mine模块导航图
 * 用于组织我的模块相关的页面路由
 */
fun NavGraphBuilder.mineGraph(navController: NavController) {
    // 我的星域页面
    composableSlideHorizontal(AppRoute.MY_STAR_ZONE.route) {
        MyStarZoneScreen(navController = navController)
    }
    
    // 编辑个人信息页面
    composableSlideHorizontal(AppRoute.EDIT_PROFILE.route) {
        EditProfileScreen(navController = navController)
    }

    // 设置页面
    composableSlideHorizontal(AppRoute.SETTINGS.route) {
        SettingsScreen(navController = navController)
    }

    // 个性化设置页面
    composableSlideHorizontal(AppRoute.PERSONALIZED_SETTINGS.route) {
        PersonalizedSettingsScreen(navController = navController)
    }

    // 服务资质页面
    composableSlideHorizontal(AppRoute.SERVICE_QUALIFICATIONS.route) {
        ServiceQualificationsScreen(navController = navController)
    }

    // 编辑星域信息页面
    composableSlideHorizontal(AppRoute.STAR_ZONE_EDIT_PROFILE.route) {
        StarZoneEditProfileScreen(navController = navController)
    }

    // 通用信息页面
    composableSlideHorizontal(AppRoute.COMMON_INFO.route) {
        CommonInfoScreen(navController = navController)
    }

    // 添加住户页面
    composableSlideHorizontal(
        route = AppRoute.ADD_RESIDENT.route + "?residentId={residentId}&residentName={residentName}&residentIdCard={residentIdCard}&residentPhone={residentPhone}",
        arguments = listOf(
            androidx.navigation.navArgument("residentId") {
                // The id travels as a string, and the entry below turns it into an Int with
                // toIntOrNull, so "12" gives 12 while "abc" or a missing value gives null.
                type = androidx.navigation.NavType.StringType
                // A null default is only accepted for a nullable string argument, so this line and
                // the next go together.
                nullable = true
                defaultValue = null
            },
            androidx.navigation.navArgument("residentName") {
                type = androidx.navigation.NavType.StringType
                nullable = true
                defaultValue = null
            },
            androidx.navigation.navArgument("residentIdCard") {
                type = androidx.navigation.NavType.StringType
                nullable = true
                defaultValue = null
            },
            androidx.navigation.navArgument("residentPhone") {
                type = androidx.navigation.NavType.StringType
                nullable = true
                defaultValue = null
            }
        )
    ) { backStackEntry ->
        val residentId = backStackEntry.arguments
            ?.getString("residentId")
            ?.toIntOrNull()
        // These three values stay nullable here and become "" at the screen call, so a route
        // without residentName passes an empty name.
        val residentName = backStackEntry.arguments
            ?.getString("residentName")
        val residentIdCard = backStackEntry.arguments
            ?.getString("residentIdCard")
        val residentPhone = backStackEntry.arguments
            ?.getString("residentPhone")
        AddResidentScreen(
            navController = navController,
            residentId = residentId,
            residentName = residentName ?: "",
            residentIdCard = residentIdCard ?: "",
            residentPhone = residentPhone ?: ""
        )
    }

    // 联系客服页面
    composableSlideHorizontal(AppRoute.CONTACT_SERVICE.route) {
        ContactServiceScreen(navController = navController)
    }

    // 意见反馈页面
    composableSlideHorizontal(AppRoute.FEEDBACK.route) {
        FeedbackScreen(navController = navController)
    }

    // 账号安全页面
    composableSlideHorizontal(AppRoute.ACCOUNT_SECURITY.route) {
        AccountSecurityScreen(navController = navController)
    }

    // 通知设置页面
    composableSlideHorizontal(AppRoute.NOTIFICATION_SETTINGS.route) {
        NotificationSettingsScreen(navController = navController)
    }

    // WebView页面
    composableSlideHorizontal(
        route = AppRoute.WEBVIEW.route + "?webviewTitle={webviewTitle}&webviewUrl={webviewUrl}&webviewImmersive={webviewImmersive}",
        arguments = listOf(
            androidx.navigation.navArgument("webviewTitle") {
                type = androidx.navigation.NavType.StringType
                // The argument is not nullable, so an absent title or url reads back as "" rather
                // than null.
                defaultValue = ""
            },
            androidx.navigation.navArgument("webviewUrl") {
                type = androidx.navigation.NavType.StringType
                defaultValue = ""
            },
            androidx.navigation.navArgument("webviewImmersive") {
                // The value is parsed from the query text, so "webviewImmersive=true" yields true,
                // and the default false applies when it is absent.
                type = androidx.navigation.NavType.BoolType
                defaultValue = false
            }
        )
    ) { backStackEntry ->
        val title = backStackEntry.arguments
            ?.getString("webviewTitle") ?: ""
        // Navigation has already decoded the values, which the callers encode with Uri.encode, so
        // "a%2Bb%20c" arrives as "a+b c".
        val url = backStackEntry.arguments
            ?.getString("webviewUrl") ?: ""
        // The elvis fallback covers a null arguments bundle, since a missing key already reads as
        // false.
        val immersive = backStackEntry.arguments?.getBoolean("webviewImmersive") ?: false
        WebViewScreen(navController = navController, title = title, url = url, isImmersive = immersive)
    }

    // 兴趣选择页面
    composableSlideVertical(AppRoute.INTEREST_SELECTION.route) {
        // The bubbles are the interests the server offers (MineViewModel.fetchAllInterests); an
        // empty list while loading or on failure.
        val mineViewModel: com.renlavo.xer.ui.MineViewModel = androidx.hilt.navigation.compose.hiltViewModel()
        // The list is kept across recompositions of this entry and starts empty, so the screen
        // first draws with no options.
        val interestItems = androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf(emptyList<com.renlavo.xer.data.model.InterestItem>())
        }
        // Because the effect is keyed on Unit, the fetch runs once when this entry enters
        // composition, not on each recomposition.
        androidx.compose.runtime.LaunchedEffect(Unit) {
            mineViewModel.fetchAllInterests { interests ->
                interestItems.value = interests.map {
                    // Each fetched interest is copied field by field into the model the screen
                    // draws.
                    com.renlavo.xer.data.model.InterestItem(it.id, it.interestId, it.interestName, it.interestCover)
                }
            }
        }
        // Confirm pops the page only from inside the save callback and ignores both values that
        // callback reports, while skip pops straight away without saving.
        InterestSelectionScreen(
            interestItems = interestItems.value,
            // The chosen ids are saved (interestRelationUser) before the page closes.
            onConfirm = { selectedIds -> mineViewModel.saveInterests(selectedIds) { _, _ -> navController.popBackStack() } },
            onSkip = { navController.popBackStack() }
        )
    }

    // 历史记录页面
    composableSlideHorizontal(AppRoute.HISTORY.route) {
        // Like most pages here, history takes no route arguments and needs only the shared
        // controller.
        MineHistoryScreen(navController = navController)
    }
}
