/*
 * Makes StarZoneScreen a navigation destination and maps each callback to a navigator call, using
 * either a fixed AppRoute or a route string that carries an id. Before navigating, a note tap
 * writes or clears two saved-state entries on the current back stack entry, and it picks
 * publishType 2 when video ids are given and 1 otherwise.
 */
package unnamed

import androidx.navigation.NavHostController

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renlavo.xer.feature.starzone.StarZoneScreen

// ═══════════════════════════════════════════════════════════════════════════
// 星球首页
// ═══════════════════════════════════════════════════════════════════════════
internal class StarZoneRoute(
    private val onBack: () -> Unit,
    private val navigator: NavHostController
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        StarZoneScreen(
            onBack = onBack,
            onNavigateToAllFollows = { navigator.navigate(AppRoute.ALL_FOLLOWS.route) },
            onNavigateToSearch = { navigator.navigate(AppRoute.STAR_ZONE_SEARCH.route) },
            onNavigateToTopic = { topicId -> navigator.navigate("topic_detail/$topicId") },
            onNavigateToPublishTopic = { navigator.navigate(AppRoute.PUBLISH_TOPIC.route) },
            onNavigateToUser = { userId -> navigator.navigate(buildUserProfileRoute(userId)) },
            onNavigateToNote = { noteId, allVideoIds, allCovers ->
                // Video notes hand their id and cover lists to the detail screen through the saved state
                if (allVideoIds != null) {
                    // This runs before navigate, so the current entry is still this screen's and
                    // the lists are stored on it.
                    navigator.currentBackStackEntry?.savedStateHandle?.set("starzone_video_ids", allVideoIds)
                    // Null covers become an empty list, so the covers key always holds a list
                    // whenever ids are set.
                    navigator.currentBackStackEntry?.savedStateHandle?.set("starzone_video_covers", allCovers ?: ArrayList<String>())
                } else {
                    // Both keys are cleared so that lists left by an earlier video tap do not
                    // carry over to a non-video note.
                    navigator.currentBackStackEntry?.savedStateHandle?.remove<IntArray>("starzone_video_ids")
                    navigator.currentBackStackEntry?.savedStateHandle?.remove<ArrayList<String>>("starzone_video_covers")
                }
                navigator.navigate("note_detail/$noteId?publishType=${if (allVideoIds != null) 2 else 1}")
            },
            onNavigateToNoteComment = { noteId -> navigator.navigate("publish_comment/$noteId") }
        )
    }
}
