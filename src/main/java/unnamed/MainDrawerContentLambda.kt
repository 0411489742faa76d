/*
 * Builds the main screen's navigation drawer as a composable function object and picks one of
 * three bodies on each composition: the partner home drawer when partnerDrawerVisible is true, the
 * mine drawer when route equals the MINE route, or an empty transparent 300dp sheet otherwise.
 * Header data comes from readUiValue, which casts uiState to HomeDrawerWeatherUiState and overlays
 * the current user from mineViewModel, the plus flag and a level list taken from the partner role.
 * Every drawer callback goes to a private handler that launches a coroutine in the captured scope,
 * usually running a drawer action object with drawerState together with navigation, a web page or
 * a state write.
 */
package unnamed

import androidx.navigation.NavHostController

import android.widget.Toast
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.renlavo.xer.data.model.PartnerRole
import com.renlavo.xer.feature.video.HomeDrawerContent
import com.renlavo.xer.mine.MineDrawerContent
import com.renlavo.xer.mine.WebViewActivity
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.launch

/**
 * Drawer content of the main screen: the partner drawer, the "mine" drawer,
 * or an empty transparent sheet for every other route.
 */
class MainDrawerContentLambda(
    private val partnerDrawerVisible: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController,
    private val miniProgramLauncher: MiniProgramLauncher,
    private val partnerRoleState: State<PartnerRole>,
    private val mineViewModel: MineViewModel,
    private val context: android.content.Context,
    private val route: String,
    private val loggedInState: State<Boolean>,
    private val uiState: State<Any>,
    private val darkFlagState: MutableState<Boolean>,
    private val plusMemberState: State<Boolean>,
    private val routeState: State<String>
) : @Composable () -> Unit {
    /**
     * Runs on every recomposition, so the branch is chosen again whenever partnerDrawerVisible,
     * route or any state read below changes.
     */
    @Composable
    override fun invoke() {
        // The partner flag is checked first, so it wins even when route is the MINE route.
        if (partnerDrawerVisible) {
            // Captured here because the callbacks run later, outside composition, where
            // LocalContext.current cannot be read.
            val localContext = LocalContext.current
            // Only roles A and B pass levels on. For example, role B gives listOf("B") through
            // readUiValue, and any other role gives an empty list.
            val levels = if (readPartnerRole(partnerRoleState) == PartnerRole.A || readPartnerRole(partnerRoleState) == PartnerRole.B) readUiValue(uiState).levels else emptyList()
            // The lambdas are passed positionally, in this order: service tap, function tap,
            // settings, user profile, level choice.
            HomeDrawerContent(
                true,
                readUiValue(uiState).name,
                readUiValue(uiState).phone,
                readUiValue(uiState).code,
                readUiValue(uiState).isMember,
                levels,
                { service ->
                    onServiceSelected(scope, localContext, navController, miniProgramLauncher, drawerState, darkFlagState, service)
                },
                { function ->
                    onFunctionSelected(scope, localContext, navController, miniProgramLauncher, drawerState, darkFlagState, function)
                },
                { closeDrawerToSettings(scope, navController, drawerState) },
                { openUserProfile(scope, drawerState, mineViewModel, localContext, partnerRoleState, context) },
                { selectedLevel ->
                    onLevelSelected(scope, drawerState, context, selectedLevel)
                }
            )
        } else if (route == AppRoute.MINE.route()) {
            // Reading currentValue keys the effect. Each time the drawer settles into a new value,
            // the running effect is cancelled and RefreshPartnerTotalAction runs again in a fresh
            // effect scope.
            val drawerValue = drawerState.currentValue
            LaunchedEffect(drawerValue) {
                RefreshPartnerTotalAction(drawerState, mineViewModel, loggedInState)(this)
            }
            // The fourth argument maps role A to 1 and every other role to 0.
            MineDrawerContent(
                readBoolean(loggedInState),
                readPlusMember(plusMemberState),
                readRouteValue(routeState),
                if (readPartnerRole(partnerRoleState) == PartnerRole.A) 1 else 0,
                { closeDrawerThenKeepOpenLink(scope, drawerState, navController) },
                { closeDrawerThenSettings(scope, drawerState, navController) },
                { closeDrawerThenCommonInfo(scope, drawerState, navController) },
                { closeDrawerThenBenefit(scope, drawerState, navController) },
                { closeDrawerThenCapital(scope, drawerState, navController) },
                { closeDrawerThenDetails(scope, drawerState, navController) },
                { closeDrawerAndResetKeepOpen(mineViewModel, scope, drawerState) }
            )
        } else {
            // Every other route still gets a sheet, but it has no content and a transparent
            // container.
            ModalDrawerSheet(
                modifier = Modifier.width(300.dp),
                drawerShape = RectangleShape,
                drawerContainerColor = Color.Transparent,
                content = {}
            )
        }
    }

    /**
     * The home drawer's state (as MainScreen passes it) with its header filled in: the signed-in
     * user from MineViewModel, the plus membership, and the level entry of the partner role.
     */
    @Composable
    private fun readUiValue(state: State<Any>): HomeDrawerWeatherUiState {
        // This is an unchecked cast. If uiState holds any other type, it throws ClassCastException
        // during composition.
        val drawer = state.value as HomeDrawerWeatherUiState
        // collectAsState subscribes during composition. A null user turns into empty strings
        // through orEmpty below.
        val user by mineViewModel.currentUser.collectAsState()
        // Same role rule as in invoke: A gives ["A"], B gives ["B"], and anything else gives no
        // levels.
        val levels = when (readPartnerRole(partnerRoleState)) {
            PartnerRole.A -> listOf("A")
            PartnerRole.B -> listOf("B")
            else -> emptyList()
        }
        // copy keeps the drawer's other fields and replaces only these five.
        return drawer.copy(
            name = user?.name.orEmpty(),
            phone = user?.phone.orEmpty(),
            code = user?.userCode.orEmpty(),
            isMember = readPlusMember(plusMemberState),
            levels = levels
        )
    }

    /**
     * The close is launched and not awaited, so the navigation or activity start below begins
     * while the drawer is still animating. A service string that no branch matches only closes the
     * drawer.
     */
    private fun onServiceSelected(
        scope: kotlinx.coroutines.CoroutineScope,
        context: android.content.Context,
        navController: NavHostController,
        miniProgramLauncher: MiniProgramLauncher,
        drawerState: DrawerState,
        darkFlagState: MutableState<Boolean>,
        service: String
    ) {
        scope.launch { CloseDrawerAction(drawerState)(this) }
        when (service) {
            "shop" -> {
                // Runs synchronously on the caller's thread, before the launched close finishes.
                navController.navigate(AppRoute.MALL.route())
            }
            "partner" -> {
                WebViewActivity.start(
                    context,
                    "加盟合伙人",
                    "https://pageapp.example/#/package-my/pages/joinModel/joinModel?orderStatus=2"
                )
            }
            "verify" -> {
            }
            "recharge" -> {
            }
            "food" -> {
                WebViewActivity.start(
                    context,
                    "美食到家",
                    "http://h5.example/#/package-servise/pages/deliciousFoods/deliciousFoods",
                    true,
                    true,
                    true,
                    showTitleBar = false
                )
            }
            "homestay" -> {
                // Opens the homestay screen from the composition context captured in invoke.
                HomestayNavigator.HouseDetailLauncher.open(context)
            }
            "message" -> {
            }
            "order" -> {
                // launchMiniProgram returning false is the only case that shows the toast.
                if (!miniProgramLauncher.launchMiniProgram("pages/usercenter/dashboard/index")) {
                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
                }
            }
            "contact" -> {
                navController.navigate(AppRoute.CONTACT_SERVICE.route())
            }
            "post" -> {
                // Sets the shared flag to true; composables that read darkFlagState react on their
                // next recomposition. Nothing here resets it.
                writeMutableFlag(darkFlagState, true)
            }
        }
    }

    /**
     * Shares its shape with onServiceSelected but uses CloseDrawerWaitAction and a different set
     * of keys. "shop", "food" and "homestay" have no branch here, so they only close the drawer.
     */
    private fun onFunctionSelected(
        scope: kotlinx.coroutines.CoroutineScope,
        context: android.content.Context,
        navController: NavHostController,
        miniProgramLauncher: MiniProgramLauncher,
        drawerState: DrawerState,
        darkFlagState: MutableState<Boolean>,
        function: String
    ) {
        scope.launch { CloseDrawerWaitAction(drawerState)(this) }
        when (function) {
            "partner" -> {
                WebViewActivity.start(
                    context,
                    "加盟合伙人",
                    "https://pageapp.example/#/package-my/pages/joinModel/joinModel?orderStatus=2"
                )
            }
            "verify" -> {
                // The named argument marks the first top bar button as a back button. The
                // positional true is passed through as is.
                WebViewActivity.start(
                    context,
                    "核销",
                    "https://pageapp.example/#/package-my/pages/shareBeanVerification/shareBeanVerification?show=true&darkTheme=true",
                    true,
                    firstTopBarBtnIsBack = true
                )
            }
            "recharge" -> {
                // Same shape as the verify page, but it asks for a right-side menu instead.
                WebViewActivity.start(
                    context,
                    "槭豆",
                    "https://pageapp.example/#/package-my/pages/shareBean/shareBean",
                    true,
                    showRightMenu = true
                )
            }
            "message" -> {
                // This page reuses the title string of the partner page.
                WebViewActivity.start(
                    context,
                    "加盟合伙人",
                    "https://pageapp.example/#/package-my/pages/message/message"
                )
            }
            "order" -> {
                if (!miniProgramLauncher.launchMiniProgram("pages/usercenter/dashboard/index")) {
                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
                }
            }
            "contact" -> {
                navController.navigate(AppRoute.CONTACT_SERVICE.route())
            }
            "post" -> {
                writeMutableFlag(darkFlagState, true)
            }
        }
    }

    /**
     * The navigation is not sequenced after CloseDrawerPassAction; it runs right away, on the tap.
     */
    private fun closeDrawerToSettings(
        scope: kotlinx.coroutines.CoroutineScope,
        navController: NavHostController,
        drawerState: DrawerState
    ) {
        scope.launch { CloseDrawerPassAction(drawerState)(this) }
        navController.navigate(AppRoute.SETTINGS.route())
    }

    /**
     * All work runs inside the coroutine. Both contexts are passed: localContext from composition
     * and context from the constructor.
     */
    private fun openUserProfile(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        mineViewModel: MineViewModel,
        localContext: android.content.Context,
        partnerRoleState: State<PartnerRole>,
        context: android.content.Context
    ) {
        scope.launch {
            OpenPartnerPageAction(drawerState, mineViewModel, localContext, partnerRoleState, context)(this)
        }
    }

    /**
     * The chosen level string goes unchanged to ApplyLevelAction, along with the constructor
     * context.
     */
    private fun onLevelSelected(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        context: android.content.Context,
        selectedLevel: String
    ) {
        scope.launch { ApplyLevelAction(drawerState, selectedLevel, context)(this) }
    }

    private fun closeDrawerThenKeepOpenLink(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Despite the handler's name, this launches OpenLoginAction with the nav controller.
        scope.launch { OpenLoginAction(drawerState, navController)(this) }
    }

    private fun closeDrawerThenSettings(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Unlike closeDrawerToSettings, navigation here waits: close() suspends until the drawer
        // animation ends, and only then does navigate run.
        scope.launch {
            drawerState.close()
            navController.navigate(AppRoute.SETTINGS.route())
        }
    }

    private fun closeDrawerThenCommonInfo(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Same ordering as the settings handler, so the common info screen opens only after the
        // drawer has closed.
        scope.launch {
            drawerState.close()
            navController.navigate(AppRoute.COMMON_INFO.route())
        }
    }

    private fun closeDrawerThenBenefit(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Runs CloseDrawerAndOpenContact, so the benefit callback goes through the contact action.
        scope.launch { CloseDrawerAndOpenContact(drawerState, navController)(this) }
    }

    private fun closeDrawerThenCapital(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Runs CloseDrawerAndOpenFeedback, so the capital callback goes through the feedback
        // action.
        scope.launch { CloseDrawerAndOpenFeedback(drawerState, navController)(this) }
    }

    private fun closeDrawerThenDetails(
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState,
        navController: NavHostController
    ) {
        // Runs CloseDrawerAndOpenHistory, so the details callback goes through the history action.
        scope.launch { CloseDrawerAndOpenHistory(drawerState, navController)(this) }
    }

    private fun closeDrawerAndResetKeepOpen(
        mineViewModel: MineViewModel,
        scope: kotlinx.coroutines.CoroutineScope,
        drawerState: DrawerState
    ) {
        // The keep-open flag is cleared synchronously, before the snap coroutine starts. Anything
        // that reacts to the drawer closing then sees false.
        mineViewModel.drawerShouldKeepOpen = false
        scope.launch { SnapDrawerClosed(drawerState)(this) }
    }
}

// Readers of the states the drawer captures; each read happens during composition, so the drawer
// recomposes when the state changes.
internal fun readPartnerRole(state: State<PartnerRole>): PartnerRole = state.value

/**
 * Reads the login flag in composition, so the mine drawer recomposes when it changes.
 */
internal fun readBoolean(state: State<Boolean>): Boolean = state.value

/**
 * Has the same body as readBoolean and is kept separate for the plus membership state.
 */
internal fun readPlusMember(state: State<Boolean>): Boolean = state.value

/**
 * Used only by the mine drawer, for routeState. The branch choice in invoke uses the plain route
 * string instead.
 */
internal fun readRouteValue(state: State<String>): String = state.value

/**
 * A MutableState may be written from event callbacks outside composition. The write schedules
 * recomposition of every reader of the state.
 */
internal fun writeMutableFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
