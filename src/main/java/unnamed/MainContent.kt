package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.renlavo.xer.data.model.PartnerRole
import com.renlavo.xer.ui.AppUpdateViewModel
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Bottom tab labels, in the order of MainScreen's items. */
private fun tabLabel(route: AppRoute): String = when (route) {
    AppRoute.HOME -> "首页"
    AppRoute.AGENT -> "智能体"
    AppRoute.PUBLISH -> "发布"
    AppRoute.NEW_ZONE -> "星域"
    AppRoute.MINE -> "我的"
    else -> route.route
}

/**
 * The main shell below the drawer: the nav host with the bottom tab bar under it (shown on the tab
 * pages only), the publish choice sheet of the PUBLISH tab, the drawer button on HOME and MINE and
 * the app update dialog.
 */
@Composable
fun MainContent(
    isHomeRoute: Boolean,
    drawerState: DrawerState,
    systemBarColor: Color,
    navController: NavHostController,
    items: List<AppRoute>,
    currentRoute: String?,
    baseDarkBackground: Boolean,
    drawerLoading: MutableState<Boolean>,
    scope: CoroutineScope,
    appUpdateUiState: AppUpdateUiState,
    appUpdateViewModel: AppUpdateViewModel,
    homeLightBackground: MutableState<Boolean>,
) {
    var showPublishSheet by remember { mutableStateOf(false) }
    val isMineRoute = currentRoute == AppRoute.MINE.route
    val isTabPage = isHomeRoute || items.any { it.route == currentRoute }
    // Dark bar on the dark home feed (unless the feed shows a light page), light elsewhere.
    val darkBar = isHomeRoute && !homeLightBackground.value
    val barColor = if (darkBar) Color(0xFF1E1E1E) else Color.White
    val selectedColor = if (darkBar) Color.White else Color(0xFF222222)
    val unselectedColor = if (darkBar) Color(0xFF8A8A8A) else Color(0xFF999999)

    Scaffold(
        containerColor = systemBarColor,
        bottomBar = {
            if (isTabPage) {
                NavigationBar(containerColor = barColor) {
                    items.forEach { item ->
                        val selected = when (item) {
                            AppRoute.HOME -> isHomeRoute
                            else -> currentRoute == item.route
                        }
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                if (item == AppRoute.PUBLISH) {
                                    // Publishing starts with a choice: image post, video or topic.
                                    showPublishSheet = true
                                } else if (!selected) {
                                    navController.navigate(item.route) {
                                        popUpTo(navController.graph.findStartDestination().id) {
                                            saveState = true
                                        }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            },
                            icon = {
                                if (item == AppRoute.PUBLISH) {
                                    Icon(Icons.Filled.Add, contentDescription = tabLabel(item))
                                }
                            },
                            label = { Text(text = tabLabel(item), fontSize = 14.sp) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = selectedColor,
                                selectedTextColor = selectedColor,
                                unselectedIconColor = unselectedColor,
                                unselectedTextColor = unselectedColor,
                                indicatorColor = Color.Transparent,
                            ),
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = innerPadding.calculateBottomPadding())
        ) {
            XerNavHost(
                navController = navController,
                onLogin = { navController.navigate(AppRoute.LOGIN.route) { launchSingleTop = true } },
            )
            if (isHomeRoute || isMineRoute) {
                // Opens the home drawer (HOME) or the mine drawer (MINE, laid out right to left).
                IconButton(
                    onClick = { scope.launch { drawerState.open() } },
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .statusBarsPadding()
                ) {
                    Icon(
                        Icons.Filled.Menu,
                        contentDescription = "菜单",
                        tint = if (baseDarkBackground || darkBar) Color.White else Color(0xFF222222)
                    )
                }
            }
        }
    }

    if (showPublishSheet) {
        PublishSelectionBottomSheet(
            onDismissRequest = { showPublishSheet = false },
            onimageTextClick = {
                showPublishSheet = false
                navController.navigate(AppRoute.PUBLISH_POST.route)
            },
            onVideoClick = {
                showPublishSheet = false
                navController.navigate(AppRoute.PUBLISH_VIDEO.route)
            },
            onTopicClick = {
                showPublishSheet = false
                navController.navigate(AppRoute.PUBLISH_TOPIC.route)
            },
        )
    }

    appUpdateUiState.dialogData?.let { data ->
        AppUpdateDialog(
            versionNumber = data.versionNumber,
            descriptionHtml = data.descriptionHtml,
            isForced = data.isForceUpdate,
            state = appUpdateUiState.state,
            progress = appUpdateUiState.progress,
            onUpdateClick = { appUpdateViewModel.startUpdate() },
            onDismissClick = { appUpdateViewModel.dismissUpdate() },
        )
    }
}

/**
 * The drawer of MainScreen: the home drawer on the home page, the mine drawer on MINE, an empty
 * sheet elsewhere (MainDrawerContentLambda decides).
 */
@Composable
fun MainDrawerContent(
    isDark: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
    miniProgramLauncher: MiniProgramLauncher,
    partnerRole: PartnerRole,
    mineViewModel: MineViewModel,
    context: Context,
    currentRoute: String?,
    isLoggedIn: Boolean,
    uiState: HomeDrawerWeatherUiState,
    drawerLoading: MutableState<Boolean>,
    plusMember: Boolean,
    partnerEarnAmount: String,
) {
    val partnerRoleState = rememberUpdatedState(partnerRole)
    val loggedInState = rememberUpdatedState(isLoggedIn)
    val uiStateState = rememberUpdatedState(uiState)
    val plusMemberState = rememberUpdatedState(plusMember)
    val earnAmountState = rememberUpdatedState(partnerEarnAmount)
    MainDrawerContentLambda(
        isDark,
        scope,
        drawerState,
        navController,
        miniProgramLauncher,
        partnerRoleState,
        mineViewModel,
        context,
        currentRoute ?: "",
        loggedInState,
        uiStateState,
        drawerLoading,
        plusMemberState,
        earnAmountState,
    ).invoke()
}
