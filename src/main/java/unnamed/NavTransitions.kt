/*
 * Defines reusable navigation transitions and three NavGraphBuilder helpers that register a route
 * with a matched set of four animations. Each helper wires enter and exit for forward navigation
 * and popEnter and popExit for going back, choosing from the builders here. Forward moves run
 * longer than back moves: 500 ms against 300 ms for slides, and 200 ms against 150 ms for fades.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Slides the outgoing screen upward over 500 ms; it pairs with enterSlideUp when a vertical route
 * is pushed.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.exitSlideUp(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Up,
        animationSpec = tween(500)
    )
}

/**
 * The screen revealed by a pop moves downward from the top over 300 ms.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideDown(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Down,
        animationSpec = tween(300)
    )
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.exitSlideDown(): ExitTransition {
    return slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Down,
        animationSpec = tween(300)
    )
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideUp(): EnterTransition {
    return slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Up,
        animationSpec = tween(500)
    )
}

/**
 * The incoming screen moves leftward, entering from the right edge, over 500 ms.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideLeft(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(500)
    )
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.exitSlideLeft(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(500)
    )
}

/**
 * Back counterpart of enterSlideLeft: it moves rightward in 300 ms, so returning is quicker than
 * pushing.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.enterSlideRight(): EnterTransition {
    return slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300)
    )
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.exitSlideRight(): ExitTransition {
    return slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(300)
    )
}

/**
 * Unlike the slide helpers, arguments has no default, so callers must pass a list, even an empty
 * one.
 */
fun NavGraphBuilder.composableFade(
    route: String,
    arguments: List<NamedNavArgument>,
    content: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit)
) = composable(
    route = route,
    arguments = arguments,
    enterTransition = { enterFade() },
    exitTransition = { exitFade() },
    popEnterTransition = { popEnterFade() },
    popExitTransition = { popExitFade() },
    content = content
)

/**
 * Pop fades take 150 ms, shorter than the 200 ms forward fades.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterFade(): EnterTransition {
    return fadeIn(animationSpec = tween(150))
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitFade(): ExitTransition {
    return fadeOut(animationSpec = tween(150))
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.enterFade(): EnterTransition {
    return fadeIn(animationSpec = tween(200))
}

fun AnimatedContentTransitionScope<NavBackStackEntry>.exitFade(): ExitTransition {
    return fadeOut(animationSpec = tween(200))
}

/**
 * Forward: the new screen enters from the right while the old one leaves to the left, both in 500
 * ms. Back: both move right in 300 ms.
 */
fun NavGraphBuilder.composableSlideHorizontal(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit)
) = composable(
    route = route,
    arguments = arguments,
    enterTransition = { enterSlideLeft() },
    exitTransition = { exitSlideLeft() },
    popEnterTransition = { enterSlideRight() },
    popExitTransition = { exitSlideRight() },
    content = content
)

/**
 * Forward: both screens move up over 500 ms, so the new one rises from the bottom. Back: both move
 * down in 300 ms.
 */
fun NavGraphBuilder.composableSlideVertical(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit)
) = composable(
    route = route,
    arguments = arguments,
    enterTransition = { enterSlideUp() },
    exitTransition = { exitSlideUp() },
    popEnterTransition = { enterSlideDown() },
    popExitTransition = { exitSlideDown() },
    content = content
)
