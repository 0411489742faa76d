/*
 * Shows the detail screen for the topicId argument of the back stack entry and turns its callbacks
 * into navigation. Back pops the stack, notes and user homes open their own routes, and joining
 * opens the publish-post route with the topic passed as query parameters.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import android.net.Uri

// ═══════════════════════════════════════════════════════════════════════════
// 话题详情
// ═══════════════════════════════════════════════════════════════════════════
internal class TopicDetailRoute(private val navigator: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the arguments bundle or the key is missing, this falls back to an empty string
        // instead of null.
        val topicId = backStackEntry.arguments?.getString("topicId") ?: ""
        // When building the publish-post query, only the topic name is URI-encoded, and the id is
        // appended as given.
        TopicDetailScreen(
            topicId = topicId,
            onBackClick = { navigator.popBackStack() },
            onNoteClick = { noteId ->
                navigator.navigate("note_detail/$noteId")
            },
            onUserHomeClick = { userId, _ -> navigator.navigate(buildUserProfileRoute(userId)) },
            onJoinTopicClick = { id, topicName ->
                navigator.navigate(
                    AppRoute.PUBLISH_POST.route + "?topicId=" + id + "&topicName=" + Uri.encode(topicName)
                )
            }
        )
    }
}
