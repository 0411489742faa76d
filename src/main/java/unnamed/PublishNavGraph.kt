/*
 * Registers the publishing destinations on a NavGraphBuilder: post and video editors, image and
 * location pickers, a location viewer, topic selection and a fullscreen video player. Screens pass
 * results back through the back-stack entries' SavedStateHandles. A picker writes its result into
 * the entry below it and then pops. The editor reads the result on its next composition and
 * removes one-shot keys afterwards. Topic selection works the other way round: the editor first
 * writes "initial_topics" into its own handle and then navigates, and the result comes back as
 * "selected_topics", which the editor observes as a StateFlow.
 */
package unnamed

import android.util.Log
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SelectedTopic
import com.renlavo.xer.feature.publish.PublishPostScreen
import com.renlavo.xer.feature.publish.PublishVideoScreen
import com.renlavo.xer.feature.publish.TopicSelectionScreen
import com.renlavo.xer.feature.publish.TopicSelectionViewModel
import androidx.compose.ui.platform.LocalContext
import androidx.core.os.bundleOf
import androidx.hilt.navigation.HiltViewModelFactory
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import java.net.URLDecoder
import android.net.Uri

/**
 * Publish navigation graph: post and video publishing, topic selection,
 * location picking/viewing, image picking and the fullscreen video player.
 */
fun NavGraphBuilder.publishGraph(navController: NavController) {
    // Publish post
    composable(
        route = AppRoute.PUBLISH_POST.route + "?topicId={topicId}&topicName={topicName}",
        arguments = listOf(
            navArgument("topicId") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("topicName") { type = NavType.StringType; nullable = true; defaultValue = null },
        )
    ) { backStackEntry ->
        val topicId = backStackEntry.arguments?.getString("topicId")
        // The caller must URL-encode the topic name. Navigation decodes the argument before it
        // reaches here, so "a%20b" arrives as "a b".
        val topicName = backStackEntry.arguments?.getString("topicName")
        Log.d("PublishPost", "[TOPIC-NAV] topicId=$topicId, topicName=$topicName")

        // The location picker puts this value into this entry's handle just before popping back. A
        // plain get does not observe the handle, so the value is only picked up when this
        // composable runs again.
        val selectedLocation = backStackEntry.savedStateHandle.get<LocationData>("selected_location")
        // The edit note lives on the entry beneath this one, which is whichever screen opened the
        // editor. It is null when that screen wrote none. Back navigation removes it so that a
        // later open does not see a stale note.
        val editNote = navController.previousBackStackEntry?.savedStateHandle?.get<FollowUserNote>("edit_note")

        // The image picker stores the chosen URIs as an ArrayList of strings, not as Uri objects.
        val selectedImages = backStackEntry.savedStateHandle.get<ArrayList<String>>("selected_images")

        // Clear the one-shot picker results once they have been read
        LaunchedEffect(selectedLocation, selectedImages) {
            // Removing the keys after one read means a later composition reads null here. The
            // screen therefore has to keep the first value it receives. Without the removal, the
            // same result would be delivered again on every return.
            if (selectedLocation != null) backStackEntry.savedStateHandle.remove<LocationData>("selected_location")
            if (selectedImages != null) backStackEntry.savedStateHandle.remove<ArrayList<String>>("selected_images")
        }

        // Collecting a StateFlow, rather than doing a plain get, makes this composable recompose
        // as soon as topic selection writes "selected_topics". The initial null means "no result
        // yet", which is distinct from an empty list.
        val selectedTopicsState = backStackEntry.savedStateHandle.getStateFlow<ArrayList<SelectedTopic>?>("selected_topics", null).collectAsState()
        // Mirrors the first chosen topic into "selected_topic". For example, [A, B] stores A and
        // an empty list stores null, clearing an earlier pick. While the flow is still null, the
        // key is left untouched.
        LaunchedEffect(selectedTopicsState.value) {
            selectedTopicsState.value?.let { topics ->
                if (topics.isEmpty()) {
                    backStackEntry.savedStateHandle["selected_topic"] = null
                } else {
                    backStackEntry.savedStateHandle["selected_topic"] = topics[0]
                }
            }
        }

        // The topic picker callback must write "initial_topics" into this entry before calling
        // navigate. The topic destination reads it from its previous entry, which is this one.
        PublishPostScreen(
            onNavigateBack = {
                navController.previousBackStackEntry?.savedStateHandle?.remove<FollowUserNote>("edit_note")
                navController.popBackStack()
            },
            onNavigateToLocationPicker = {
                navController.navigate(AppRoute.LOCATION_PICKER.route)
            },
            onNavigateToImagePicker = {
                navController.navigate(AppRoute.IMAGE_PICKER.route)
            },
            onNavigateToTopicPicker = {
                backStackEntry.savedStateHandle["initial_topics"] = ArrayList(it)
                navController.navigate(AppRoute.TOPIC_SELECTION.route)
            },
            selectedLocation = selectedLocation,
            selectedImageUris = selectedImages,
            selectedTopics = selectedTopicsState.value,
            topicId = topicId,
            topicName = topicName,
            editNote = editNote,
        )
    }

    // Image Picker
    composable(route = AppRoute.IMAGE_PICKER.route) {
        // The URIs are converted to strings before being stored. The set must run before
        // popBackStack, because after the pop previousBackStackEntry no longer points at the
        // editor that asked.
        ImagePickerScreen(
            onNavigateBack = { navController.popBackStack() },
            onImageSelected = { imageUri ->
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "selected_images",
                    ArrayList(imageUri.map { it.toString() })
                )
                navController.popBackStack()
            }
        )
    }

    // Location picker
    composable(
        route = AppRoute.LOCATION_PICKER.route
    ) {
        // The chosen LocationData goes unchanged into the opener's "selected_location" key, and
        // only then does the picker pop. Both editors read and clear that key.
        LocationPickerScreen(
            onNavigateBack = { navController.popBackStack() },
            onLocationSelected = { location ->
                navController.previousBackStackEntry?.savedStateHandle?.set("selected_location", location)
                navController.popBackStack()
            }
        )
    }

    // Location viewer
    composable(
        route = AppRoute.LOCATION_VIEW.route + "?locationName={locationName}&locationAddress={locationAddress}&locationLat={locationLat}&locationLng={locationLng}",
        arguments = listOf(
            navArgument("locationName") { type = NavType.StringType; defaultValue = "" },
            navArgument("locationAddress") { type = NavType.StringType; defaultValue = "" },
            navArgument("locationLat") { type = NavType.StringType; defaultValue = "0.0" },
            navArgument("locationLng") { type = NavType.StringType; defaultValue = "0.0" },
        )
    ) { backStackEntry ->
        val name = backStackEntry.arguments?.getString("locationName") ?: ""
        val address = backStackEntry.arguments?.getString("locationAddress") ?: ""
        // Coordinates travel as strings and are parsed here. A malformed value such as "abc" falls
        // back to 0.0, the same as a missing argument.
        val lat = backStackEntry.arguments?.getString("locationLat")?.toDoubleOrNull() ?: 0.0
        val lng = backStackEntry.arguments?.getString("locationLng")?.toDoubleOrNull() ?: 0.0
        LocationViewScreen(
            name = name,
            address = address,
            latitude = lat,
            longitude = lng,
            onBack = { navController.popBackStack() }
        )
    }

    // Publish video
    composable(
        route = AppRoute.PUBLISH_VIDEO.route,
    ) { backStackEntry ->
        val selectedLocation = backStackEntry.savedStateHandle.get<LocationData>("selected_location")
        // Same contract as in the post editor: the note is read from the opener's entry and
        // removed again on back or after a successful edit.
        val editNote = navController.previousBackStackEntry?.savedStateHandle?.get<FollowUserNote>("edit_note")
        val topicId = backStackEntry.arguments?.getString("topicId")
        val topicName = backStackEntry.arguments?.getString("topicName")?.let { URLDecoder.decode(it, "UTF-8") }

        // Clear the picked location once it has been read
        LaunchedEffect(selectedLocation) {
            // Only the location needs clearing here, because this editor has no image-picker
            // result to consume.
            if (selectedLocation != null) {
                backStackEntry.savedStateHandle.remove<LocationData>("selected_location")
            }
        }

        // Same topic hand-off as in the post editor. The StateFlow recomposes when
        // "selected_topics" arrives, and the first element is mirrored into "selected_topic".
        val selectedTopicsState = backStackEntry.savedStateHandle.getStateFlow<ArrayList<SelectedTopic>?>("selected_topics", null).collectAsState()
        LaunchedEffect(selectedTopicsState.value) {
            selectedTopicsState.value?.let { topics ->
                if (topics.isEmpty()) {
                    backStackEntry.savedStateHandle["selected_topic"] = null
                } else {
                    backStackEntry.savedStateHandle["selected_topic"] = topics[0]
                }
            }
        }

        // The fullscreen callback escapes the video URL with Uri.encode so that its own characters
        // cannot break the query. For example, "a?b=1&c" becomes "a%3Fb%3D1%26c". It also passes
        // an empty coverUrl and leaves the position at its 0 default.
        PublishVideoScreen(
            onNavigateBack = {
                navController.previousBackStackEntry?.savedStateHandle?.remove<FollowUserNote>("edit_note")
                navController.popBackStack()
            },
            onNavigateToLocationPicker = {
                navController.navigate(AppRoute.LOCATION_PICKER.route)
            },
            onNavigateToTopicPicker = {
                backStackEntry.savedStateHandle["initial_topics"] = ArrayList(it)
                navController.navigate(AppRoute.TOPIC_SELECTION.route)
            },
            onNavigateToFullscreenVideo = { videoUrl ->
                val encodedVideoUrl = Uri.encode(videoUrl)
                navController.navigate(AppRoute.FULLSCREEN_VIDEO.route + "?videoUrl=$encodedVideoUrl&coverUrl=&videoPaused=false")
            },
            selectedLocation = selectedLocation,
            selectedTopics = selectedTopicsState.value,
            editNote = editNote,
            onEditSuccess = { editedVideo ->
                val prevEntry = navController.previousBackStackEntry
                Log.d("EditVideoDebug", "[PublishNavGraph] onEditSuccess: prevEntry route=${prevEntry?.destination?.route}, noteId=${editedVideo.noteId}")
                prevEntry?.savedStateHandle?.set("home_result_edited_video", editedVideo)
                prevEntry?.savedStateHandle?.remove<FollowUserNote>("edit_note")
                // Also hand the result to the home feed, whichever screen opened the editor
                try {
                    // getBackStackEntry throws when no "home/feed" entry is on the stack. The
                    // catch swallows that, so in that case only the opener receives the edited
                    // video.
                    val homeEntry = navController.getBackStackEntry("home/feed")
                    // When the home feed itself opened the editor, it has already received the
                    // result above, so the second write is skipped.
                    if (homeEntry != prevEntry) {
                        homeEntry.savedStateHandle["home_result_edited_video"] = editedVideo
                        Log.d("EditVideoDebug", "[PublishNavGraph] also wrote to home/feed")
                    }
                } catch (_: Exception) {}
                navController.popBackStack()
            }
        )
    }

    // Topic Selection
    composable(route = AppRoute.TOPIC_SELECTION.route) { backStackEntry ->
        val initialTopics = navController.previousBackStackEntry?.savedStateHandle?.get<ArrayList<SelectedTopic>>("initial_topics")
        // The caller's initial topics go into the saved state the view model reads (its own handle,
        // seeded from the creation extras' default args when it is built). When the caller provided
        // none, nothing is written.
        val viewModel: TopicSelectionViewModel = viewModel(
            viewModelStoreOwner = backStackEntry,
            factory = HiltViewModelFactory(LocalContext.current, backStackEntry),
            extras = MutableCreationExtras(backStackEntry.defaultViewModelCreationExtras).apply {
                // The "initial_topics" bundle replaces the default args only when the caller
                // supplied topics. Otherwise the entry's own default extras are passed through
                // unchanged.
                initialTopics?.let { set(DEFAULT_ARGS_KEY, bundleOf("initial_topics" to it)) }
            },
        )
        // On confirmation, the list is copied into an ArrayList and stored as "selected_topics" on
        // the caller's entry before popping. That write is what the editors' StateFlow collectors
        // react to.
        TopicSelectionScreen(
            viewModel = viewModel,
            onNavigateBack = { navController.popBackStack() },
            onTopicsSelected = { selectedTopics ->
                navController.previousBackStackEntry?.savedStateHandle?.set("selected_topics", ArrayList(selectedTopics))
                navController.popBackStack()
            },
        )
    }

    // Full screen video player (全屏查看模式)
    composableFade(
        route = AppRoute.FULLSCREEN_VIDEO.route + "?videoUrl={videoUrl}&coverUrl={coverUrl}&videoPositionMs={videoPositionMs}&videoPaused={videoPaused}",
        arguments = listOf(
            navArgument("videoUrl") { type = NavType.StringType },
            navArgument("coverUrl") { type = NavType.StringType },
            navArgument("videoPositionMs") { type = NavType.LongType; defaultValue = 0L },
            navArgument("videoPaused") { type = NavType.BoolType; defaultValue = false },
        ),
    ) { backStackEntry ->
        val videoUrl = backStackEntry.arguments?.getString("videoUrl") ?: ""
        val coverUrl = backStackEntry.arguments?.getString("coverUrl") ?: ""
        // The start position defaults to 0 ms and the paused flag defaults to false. The final
        // values are handed back on exit as "fullscreen_result_position_ms" and
        // "fullscreen_result_paused".
        val videoPositionMs = backStackEntry.arguments?.getLong("videoPositionMs") ?: 0L
        val videoPaused = backStackEntry.arguments?.getBoolean("videoPaused") ?: false
        // Extra display data comes from the caller's "fullscreen_video_info" key. A default
        // FullscreenVideoInfo() is used when the caller wrote none.
        val videoInfo = navController.previousBackStackEntry?.savedStateHandle
            ?.get<FullscreenVideoInfo>("fullscreen_video_info") ?: FullscreenVideoInfo()
        // Like and share results are only reported back to the home feed
        val previousRoute = navController.previousBackStackEntry?.destination?.route
        // This is an exact match on the previous destination's route string. Callers other than
        // "home/feed" get null like and share callbacks, while the comment request is written back
        // to whichever entry lies beneath.
        val isComingFromHomeFeed = previousRoute == "home/feed"
        FullscreenVideoScreen(
            videoUrl = videoUrl,
            coverUrl = coverUrl,
            initialPositionMs = videoPositionMs,
            initialFlag = videoPaused,
            info = videoInfo,
            onExit = { positionMs, paused ->
                navController.previousBackStackEntry?.savedStateHandle?.set("fullscreen_result_position_ms", positionMs)
                navController.previousBackStackEntry?.savedStateHandle?.set("fullscreen_result_paused", paused)
                navController.popBackStack()
            },
            onLikeChanged = if (isComingFromHomeFeed) { { newLikeState: Boolean ->
                navController.previousBackStackEntry?.savedStateHandle?.set("fullscreen_result_like_state", newLikeState)
            } } else null,
            onComment = { navController.previousBackStackEntry?.savedStateHandle?.set("fullscreen_result_show_comments", true) },
            onShare = if (isComingFromHomeFeed) { { navController.previousBackStackEntry?.savedStateHandle?.set("fullscreen_result_show_share", true) } } else null,
        )
    }
}
