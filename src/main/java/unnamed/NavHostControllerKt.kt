@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.navigation.NavHostController

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavGraphNavigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

/**
 * Creates an [NavHostController] that is remembered across compositions.
 *
 * @param navigators navigators that will be added to the controller's navigator provider
 */
@Composable
public fun rememberNavController(vararg navigators: Navigator<*>): NavHostController {
    val context = LocalContext.current
    // The navigators are also the remember keys, so a different set of navigators yields a new
    // controller instead of the remembered one.
    val navController = rememberSaveable(
        *navigators,
        saver = rememberNavControllerSaver(context),
        init = { createNavController(context) }
    )
    // This runs on every composition of this function, not only when the controller is first
    // created.
    navigators.forEach { additionalNavigator ->
        navController.navigatorProvider.addNavigator(additionalNavigator)
    }

    return navController
}

/**
 * On restore, a controller is built by createNavController, so it gets the same three navigators
 * before the saved Bundle is applied.
 */
fun rememberNavControllerSaver(context: Context): Saver<NavHostController, Bundle> =
    Saver(
        save = { it.saveState() },
        restore = { createNavController(context).apply { restoreState(it) } }
    )

fun createNavController(context: Context): NavHostController =
    NavHostController(context).apply {
        navigatorProvider.addNavigator(ComposeNavGraphNavigator(navigatorProvider))
        navigatorProvider.addNavigator(ComposeNavigator())
        navigatorProvider.addNavigator(DialogNavigator())
    }

/**
 * Retrieves the [NavBackStackEntry] associated with the current destination as [State]. This will
 * return null if there is no current entry.
 */
@Composable
public fun NavController.currentBackStackEntryAsState():
        State<NavBackStackEntry?> = currentBackStackEntryFlow.collectAsState(null)
