/*
 * Builds the root screen: a navigation controller, a modal drawer and the main content, with
 * view-model state collected once here and passed down to both. Several effects tie this state
 * together: an optional initial tab replaces the start destination, auth events route to the mine
 * tab, each resume checks for updates, and login changes refresh or clear the partner role and
 * partner messages. Opening the drawer on a home route refreshes weather, first asking for
 * location permission when neither fine nor coarse is held. System bar colours and icon tone come
 * from the route, the drawer state and a home light-background flag shared with MainContent.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.renlavo.xer.core.network.AuthEventBus
import com.renlavo.xer.data.model.PartnerRole
import com.renlavo.xer.feature.video.HomeDrawerWeatherViewModel
import com.renlavo.xer.mine.WebViewActivity
import com.renlavo.xer.ui.AppUpdateViewModel
import com.renlavo.xer.ui.MineViewModel

@Composable
fun MainScreen(initialTab: String? = null) {
	val navController = rememberNavController()
	// Reading the state's value here makes MainScreen recompose whenever the back stack changes,
	// so the route-based values below stay current.
	val navBackStackEntry = readBackStackEntry(navController.currentBackStackEntryAsState())
	val currentDestination = navBackStackEntry?.destination
	val currentRoute = currentDestination?.route
	// One MutableState is handed to both MainDrawerContent and MainContent, so either side sees
	// the other's changes.
	val drawerLoading = remember { mutableStateOf(false) }

	// Keyed on initialTab, so this runs again only when a different tab is requested.
	LaunchedEffect(initialTab) {
		// Matching ignores case, so "MINE" finds a route whose string is "mine". A null or unknown
		// value gives null, and no navigation happens.
		val targetRoute = initialTab
			?.let { rawRoute ->
				AppRoute.all().firstOrNull { route ->
					route.route.equals(rawRoute, ignoreCase = true)
				}
			}
			?.route

		if (targetRoute != null) {
			navController.navigate(targetRoute) {
				// Popping the start destination inclusively leaves the chosen tab as the only root
				// entry, and restoreState brings back any state saved for that tab.
				popUpTo(navController.graph.startDestinationId) {
					inclusive = true
				}
				launchSingleTop = true
				restoreState = true
			}
		}
	}

	val mineViewModel: MineViewModel = hiltViewModel()
	val homeDrawerWeatherViewModel: HomeDrawerWeatherViewModel = hiltViewModel()
	val appUpdateViewModel: AppUpdateViewModel = hiltViewModel()
	val isLoggedIn by mineViewModel.isLoggedIn.collectAsState()
	val partnerRole by mineViewModel.partnerRole.collectAsState()
	val drawerUiState by homeDrawerWeatherViewModel.uiState.collectAsState()
	val appUpdateUiState by appUpdateViewModel.uiState.collectAsState()
	val isPlusMember by mineViewModel.isPlusMember.collectAsState()
	val partnerEarnAmount by mineViewModel.partnerEarnAmount.collectAsState()
	val context = LocalContext.current
	val locationPermissionLauncher = rememberLauncherForActivityResult(
		contract = ActivityResultContracts.RequestMultiplePermissions(),
	) { permissions ->
		val granted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
			permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true
		if (granted) {
			homeDrawerWeatherViewModel.refreshWeather(forceRefresh = true)
		}
	}

	val miniProgramLauncher = remember { MiniProgramLauncher(context.applicationContext) }

	LaunchedEffect(Unit) {
		// Each auth event sends the user to the mine tab. When a current entry exists it is popped
		// inclusively, so the screen that raised the event is not kept under it.
		AuthEventBus.events.collect {
			val currentBackStackEntry = navController.currentBackStackEntry
			if (currentBackStackEntry != null) {
				navController.navigate(AppRoute.MINE.route) {
					popUpTo(currentBackStackEntry.destination.id) {
						inclusive = true
					}
					launchSingleTop = true
				}
			} else {
				navController.navigate(AppRoute.MINE.route) {
					launchSingleTop = true
				}
			}
		}
	}

	LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
		appUpdateViewModel.checkForUpdate()
	}

	// The collector stays alive as long as the same view-model instance stays in composition.
	LaunchedEffect(appUpdateViewModel) {
		appUpdateViewModel.toastEvents.collect { message ->
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
		}
	}

	// On logout, the partner role and partner messages are cleared. On login, the role is
	// refreshed first because only roles A and B get partner messages; any other role clears them.
	LaunchedEffect(isLoggedIn) {
		if (!isLoggedIn) {
			mineViewModel.clearPartnerRole()
			homeDrawerWeatherViewModel.clearPartnerMessages()
		} else {
			val role = mineViewModel.refreshPartnerRole()
			mineViewModel.queryUserEquityById()
			if (role == com.renlavo.xer.data.model.PartnerRole.A || role == com.renlavo.xer.data.model.PartnerRole.B) {
				homeDrawerWeatherViewModel.refreshPartnerMessages()
			} else {
				homeDrawerWeatherViewModel.clearPartnerMessages()
			}
		}
	}

	val drawerState = rememberDrawerState(DrawerValue.Closed)
	val scope = rememberCoroutineScope()
	val shouldKeepDrawerOpen by mineViewModel.shouldKeepDrawerOpen.collectAsState()

	// 监听路由变化，处理抽屉状态
	LaunchedEffect(currentRoute, shouldKeepDrawerOpen) {
		// Resetting the flag right after opening uses up the request, so the drawer opens once per
		// request, and only on the mine route or "home/feed".
		if (shouldKeepDrawerOpen && (currentRoute == AppRoute.MINE.route || currentRoute == "home/feed")) {
			drawerState.open()
			mineViewModel.setDrawerShouldKeepOpen(false)
		}
	}
	// hierarchy includes the parent graphs, so a destination nested under the home graph also
	// counts as home.
	val isHomePage = currentDestination?.hierarchy?.any { 
		it.route == AppRoute.HOME.route || it.route == "home/feed" 
	} == true
	val exploreActiveBackground = Color(0xFFF5F5F5)
	val isNewZoneRoute = currentDestination?.hierarchy?.any { it.route == AppRoute.NEW_ZONE.route } == true

	// Reruns whenever any key changes. For example, when the drawer settles to Open on home with
	// permission held, weather refreshes without forcing; without permission, the launcher asks,
	// and a grant forces a refresh.
	LaunchedEffect(isHomePage, drawerState.currentValue, isLoggedIn, partnerRole) {
		if (isHomePage && drawerState.currentValue == DrawerValue.Open) {
			if (hasLocationPermission(context)) {
				homeDrawerWeatherViewModel.refreshWeather(forceRefresh = false)
			} else {
				locationPermissionLauncher.launch(
					arrayOf(
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
					),
				)
			}
			if (isLoggedIn && (partnerRole == com.renlavo.xer.data.model.PartnerRole.A || partnerRole == com.renlavo.xer.data.model.PartnerRole.B)) {
				homeDrawerWeatherViewModel.refreshPartnerMessages()
			}
		}
	}

	val homeLightBackground = remember { mutableStateOf(false) }
	// This value trails isHomePage by one frame (see the effect below), so bar colours switch only
	// after the new route has drawn.
	var appliedIsDarkBackground by remember { mutableStateOf(isHomePage) }

	val isMineRoute = currentRoute == AppRoute.MINE.route

	// 等待下一帧后再应用背景深浅
	LaunchedEffect(currentRoute) {
		withFrameNanos { }
		appliedIsDarkBackground = isHomePage
	}

	val updatedIsDrawerOpening = if (isHomePage) {
		drawerState.targetValue == DrawerValue.Open || drawerState.currentValue == DrawerValue.Open
	} else false
	// Example: on home with the light flag set, this is false even after the applied value catches
	// up. Just after leaving home, the applied value is still true for one frame, so this stays
	// true.
	val baseDarkBackground = appliedIsDarkBackground && (!isHomePage || !homeLightBackground.value)
	// Dark icons go on a light background, so they are the inverse of baseDarkBackground, except
	// that an opening or open home drawer always forces them.
	val useDarkIcons = updatedIsDrawerOpening || !baseDarkBackground

	// Branch order matters: home with the light flag wins over the plain dark case. When applied
	// is false, the new-zone route gets its own light tone and every other route gets white.
	val systemBarColor = when {
		appliedIsDarkBackground && isHomePage && homeLightBackground.value -> Color(0xFFF5F5F5)
		appliedIsDarkBackground -> Color(0xFF1E1E1E)
		isNewZoneRoute -> Color(0xFFF5F5F5)
		else -> Color.White
	}
	SystemBars(
		statusBarColor = when {
			// While the home drawer is opening or open, both bars take the drawer background,
			// overriding the route-based colours.
			updatedIsDrawerOpening -> exploreActiveBackground
			isHomePage && !homeLightBackground.value -> Color(0xFF1E1E1E)
			else -> Color.Transparent
		},
		navigationBarColor = if (updatedIsDrawerOpening) exploreActiveBackground else systemBarColor,
		lightIcons = !useDarkIcons
	)

	val items = listOf(
		AppRoute.HOME,
		AppRoute.AGENT,
		AppRoute.PUBLISH,
		AppRoute.NEW_ZONE,
		AppRoute.MINE,
	)

	// The mine route lays out right-to-left, so the drawer comes from the opposite edge there.
	val layoutDirection = if (isMineRoute) LayoutDirection.Rtl else LayoutDirection.Ltr
	CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
		// Gestures work only to close an open drawer or anywhere on the mine route. Home uses no
		// scrim.
		ModalNavigationDrawer(
			drawerContent = {
				MainDrawerContent(
					isDark = isHomePage,
					scope = scope,
					drawerState = drawerState,
					navController = navController,
					miniProgramLauncher = miniProgramLauncher,
					partnerRole = partnerRole,
					mineViewModel = mineViewModel,
					context = context,
					currentRoute = currentRoute,
					isLoggedIn = isLoggedIn,
					uiState = drawerUiState,
					drawerLoading = drawerLoading,
					plusMember = isPlusMember,
					partnerEarnAmount = partnerEarnAmount,
				)
			},
			drawerState = drawerState,
			gesturesEnabled = drawerState.isOpen || isMineRoute,
			scrimColor = if (isHomePage) Color.Transparent else DrawerDefaults.scrimColor,
		) {
			MainContent(
				isHomeRoute = isHomePage,
				drawerState = drawerState,
				systemBarColor = systemBarColor,
				navController = navController,
				items = items,
				currentRoute = currentRoute,
				baseDarkBackground = baseDarkBackground,
				drawerLoading = drawerLoading,
				scope = scope,
				appUpdateUiState = appUpdateUiState,
				appUpdateViewModel = appUpdateViewModel,
				homeLightBackground = homeLightBackground,
			)
		}
	}
}

/**
 * Either fine or coarse permission is enough, the same rule the launcher callback applies to its
 * result.
 */
private fun hasLocationPermission(context: android.content.Context): Boolean {
	return ContextCompat.checkSelfPermission(
		context,
		Manifest.permission.ACCESS_FINE_LOCATION,
	) == PackageManager.PERMISSION_GRANTED ||
		ContextCompat.checkSelfPermission(
			context,
			Manifest.permission.ACCESS_COARSE_LOCATION,
		) == PackageManager.PERMISSION_GRANTED
}

private fun readBackStackEntry(state: androidx.compose.runtime.State<androidx.navigation.NavBackStackEntry?>): androidx.navigation.NavBackStackEntry? {
	return state.value
}

internal fun openAPartnerPage(context: android.content.Context) {
	WebViewActivity.start(
		context = context,
		title = "A级合伙人",
		url = "https://pages.example/#/package-my/pages/APeoplePartner/APeoplePartner?goHome=1",
	)
}

/**
 * Unlike the A page, this one hides the web view's head and bottom.
 */
internal fun openAllPartnerPage(context: android.content.Context) {
	WebViewActivity.start(
		context = context,
		title = "全民合伙人",
		url = "https://pages.example/#/package-my/pages/allPeoplePartner/allPeoplePartner?show=true",
		isHideHead = true,
		isHideBottom = true,
	)
}

/**
 * Returns true only after opening a page for role A or B. Any other role opens nothing and returns
 * false, so callers can fall back.
 */
internal fun openPartnerPageForRole(
	context: android.content.Context,
	role: com.renlavo.xer.data.model.PartnerRole,
): Boolean {
	return when (role) {
		com.renlavo.xer.data.model.PartnerRole.A -> {
			openAPartnerPage(context)
			true
		}

		com.renlavo.xer.data.model.PartnerRole.B -> {
			openAllPartnerPage(context)
			true
		}

		else -> false
	}
}
