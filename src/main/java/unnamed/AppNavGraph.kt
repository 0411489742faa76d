/*
 * Sets up the app's Compose navigation host and the helpers that move between its screens.
 * XerNavHost wraps a fullscreen-video callback around the controller and passes it, with the
 * login, logout and voice-assistant callbacks, to buildNavGraph. buildNavGraph registers routes
 * through MainNavRoutes, then three screens directly, then the nested graphs. Helpers either store
 * an object in the current back stack entry's savedStateHandle before navigating, or pack values
 * into a route string built by the build*Route functions, which percent-encode the free-text
 * fields.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.NoteMedium
import android.net.Uri

@Composable
fun XerNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    startDestination: String = "home",
    onLogin: () -> Unit = {},
    onLogout: () -> Unit = {},
    enableVoiceAssistant: (Boolean) -> Unit = {}
) {
    // Closing over navController here lets routes request fullscreen playback with only the video,
    // its position in milliseconds and its paused flag.
    val onOpenFullscreenVideo: (VideoInfo, Long, Boolean) -> Unit = { video, videoPositionMs, videoPaused ->
        openFullscreenVideo(navController, video, videoPositionMs, videoPaused)
    }
    NavHost(navController = navController, startDestination = startDestination, modifier = modifier) {
        // Called with this, the extension receiver and the explicit builder argument are the same
        // NavGraphBuilder, so registrations through either land in one graph.
        buildNavGraph(onLogin, onLogout, onOpenFullscreenVideo, enableVoiceAssistant, navController, this)
    }
}

private fun NavGraphBuilder.buildNavGraph(
    onLogin: () -> Unit,
    onLogout: () -> Unit,
    onOpenFullscreenVideo: (VideoInfo, Long, Boolean) -> Unit,
    enableVoiceAssistant: (Boolean) -> Unit,
    navController: NavHostController,
    builder: NavGraphBuilder
) {
    // Each navigation lambda closes over navController, so MainNavRoutes can trigger navigation
    // without building route strings itself.
    MainNavRoutes.addRoutes(
        builder = builder,
        navController = navController,
        onLogin = onLogin,
        onNavigateToStarZoneSearch = { navigateToStarZoneSearch(navController) },
        onLogout = onLogout,
        openFullscreenVideo = onOpenFullscreenVideo,
        onNavigateToUserProfile = { usersId -> navigateToUserProfile(navController, usersId) },
        onOpenTopicDetail = { topicId -> navigateToTopicDetail(navController, topicId) },
        onOpenLocationView = { locationName, locationAddress, lat, lng ->
            navigateToLocationView(navController, locationName, locationAddress, lat, lng)
        },
        enableVoiceAssistant = enableVoiceAssistant,
        onEditVideo = { video -> navigateToPublishVideo(navController, video) }
    )
    // Inside composable, this is the AnimatedContentScope and it is the NavBackStackEntry; both
    // are forwarded to the route's Content.
    builder.composable(AppRoute.AGENT.route()) {
        AgentHomeRoute(navigator = navController).Content(this, it)
    }
    builder.composable(AppRoute.NEW_ZONE.route()) {
        StarZoneRoute(onBack = { navController.popBackStack() }, navigator = navController).Content(this, it)
    }
    builder.composable(AppRoute.MINE.route()) {
        MineRoute(
            navigator = navController,
            onFirstAction = onLogout,
            onSecondAction = onLogin
        ).Content(this, it)
    }
    // XIEDOU*, MY_STAR_ZONE, EDIT_PROFILE, SETTINGS, PERSONALIZED_SETTINGS, SERVICE_QUALIFICATIONS,
    // STAR_ZONE_EDIT_PROFILE and TOPIC_DETAIL are registered once, by the nested graphs below.

    builder.starZoneGraph(navController = navController, onFullscreenClick = onOpenFullscreenVideo)
    // Nested graphs are added after the direct routes; each route string must be registered only
    // once across all of them.
    builder.xiedouGraph(navController = navController)
    builder.mineGraph(navController = navController)
    builder.addShopGraph(navController = navController)
    builder.publishGraph(navController = navController)
}

/**
 * The video's metadata travels through savedStateHandle while URLs and playback state go in the
 * route. The set must come before navigate, because afterwards currentBackStackEntry is the new
 * fullscreen entry. If there is no current entry, nothing is stored but navigation still happens.
 */
private fun openFullscreenVideo(navController: NavHostController, video: VideoInfo, videoPositionMs: Long, videoPaused: Boolean) {
    navController.currentBackStackEntry?.savedStateHandle?.set(
        "fullscreen_video_info",
        FullscreenVideoInfo(
            title = video.title,
            tags = video.topics,
            likeCount = video.likes,
            commentCount = video.comments,
            favoriteCount = video.collects,
            shareCount = video.shares,
            isLiked = video.liked,
            isFavorited = video.collected
        )
    )
    navController.navigate(
        buildFullscreenVideoRoute(
            videoUrl = video.url,
            coverUrl = video.coverUrl,
            videoPositionMs = videoPositionMs,
            videoPaused = videoPaused
        )
    )
}

private fun navigateToStarZoneSearch(navController: NavHostController) {
    navController.navigate(AppRoute.STAR_ZONE_SEARCH.route())
}

private fun navigateToTopicDetail(navController: NavHostController, topicId: String) {
    // topicId is inserted unencoded, so it is expected to be a single path segment.
    navController.navigate("topic_detail/$topicId")
}

private fun navigateToUserProfile(navController: NavHostController, usersId: String) {
    // Ids that do not parse as Int, such as "" or "abc", cancel the navigation silently. "42"
    // leads to "user_profile/42", the same string buildUserProfileRoute gives.
    val userId = usersId.toIntOrNull() ?: return
    navController.navigate("user_profile/$userId")
}

private fun navigateToLocationView(
    navController: NavHostController,
    locationName: String,
    locationAddress: String,
    locationLat: Double,
    locationLng: Double
) {
    navController.navigate(
        buildLocationViewRoute(
            locationName = locationName,
            locationAddress = locationAddress,
            locationLat = locationLat,
            locationLng = locationLng
        )
    )
}

private fun navigateToPublishVideo(navController: NavHostController, video: VideoInfo) {
    // As with the fullscreen video, the note is stored on the entry being left before navigating.
    // A non-numeric videoId or authorId becomes null rather than failing, and collected becomes 1
    // or 0.
    navController.currentBackStackEntry?.savedStateHandle?.set(
        "edit_note",
        FollowUserNote(
            video.videoId.toIntOrNull(),
            video.title,
            2,
            video.title,
            null,
            video.authorAvatar,
            video.collects,
            null,
            video.author,
            video.fansCount,
            video.authorId.toIntOrNull(),
            if (video.collected) 1 else 0,
            video.coverUrl,
            listOf(
                NoteMedium(
                    null,
                    video.videoId.toIntOrNull(),
                    video.coverUrl,
                    video.url,
                    null,
                    // Landscape videos are shown letterboxed
                    if (video.isPortrait) null else "contain",
                    1,
                    null,
                    null
                )
            )
        )
    )
    navController.navigate(AppRoute.PUBLISH_VIDEO.route())
}

fun buildVerifyCodeRoute(phone: String): String {
    return "${AppRoute.VERIFY_CODE.route()}?phone=$phone"
}

fun buildFullscreenVideoRoute(
    videoUrl: String,
    coverUrl: String,
    videoPositionMs: Long,
    videoPaused: Boolean
): String {
    val encodedVideoUrl = Uri.encode(videoUrl)
    val encodedCoverUrl = Uri.encode(coverUrl)
    return buildString {
        append(AppRoute.FULLSCREEN_VIDEO.route())
        append("?videoUrl=")
        append(encodedVideoUrl)
        append("&coverUrl=")
        append(encodedCoverUrl)
        append("&videoPositionMs=")
        append(videoPositionMs)
        append("&videoPaused=")
        append(videoPaused)
    }
}

/**
 * Coordinates are appended with Double's default toString. 31.23 stays "31.23", but very small
 * values such as 0.00001 appear as "1.0E-5".
 */
fun buildLocationViewRoute(
    locationName: String,
    locationAddress: String,
    locationLat: Double,
    locationLng: Double
): String {
    val encodedName = Uri.encode(locationName)
    val encodedAddress = Uri.encode(locationAddress)
    return buildString {
        append(AppRoute.LOCATION_VIEW.route())
        append("?locationName=")
        append(encodedName)
        append("&locationAddress=")
        append(encodedAddress)
        append("&locationLat=")
        append(locationLat)
        append("&locationLng=")
        append(locationLng)
    }
}

fun buildUserProfileRoute(userId: Int): String {
    return "user_profile/$userId"
}

/**
 * Because immersive defaults to false, all three parameters are always present in the route.
 */
fun buildWebviewRoute(title: String, url: String, immersive: Boolean = false): String {
    val encodedTitle = Uri.encode(title)
    val encodedUrl = Uri.encode(url)
    return buildString {
        append(AppRoute.WEBVIEW.route())
        append("?webviewTitle=")
        append(encodedTitle)
        append("&webviewUrl=")
        append(encodedUrl)
        append("&webviewImmersive=")
        append(immersive)
    }
}

/**
 * Only non-null values become query parameters, in the fixed order id, name, id card, phone. With
 * residentId 7, name "A B" and the rest null, the result is the route followed by
 * "?residentId=7&residentName=A%20B".
 */
fun buildAddResidentRoute(
    residentId: Int?,
    residentName: String?,
    residentIdCard: String?,
    residentPhone: String?
): String {
    val params = mutableListOf<String>()

    residentId?.let { params.add("residentId=$it") }
    residentName?.let {
        // The name is the only value passed through Uri.encode; the others are appended as given.
        val encodedName = Uri.encode(it)
        params.add("residentName=$encodedName")
    }
    residentIdCard?.let { params.add("residentIdCard=$it") }
    residentPhone?.let { params.add("residentPhone=$it") }

    // When every argument is null, the bare route is returned, with no trailing "?".
    return if (params.isEmpty()) {
        AppRoute.ADD_RESIDENT.route()
    } else {
        "${AppRoute.ADD_RESIDENT.route()}?${params.joinToString("&")}"
    }
}
