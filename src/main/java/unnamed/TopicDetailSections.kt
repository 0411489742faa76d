package unnamed

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlavo.xer.data.model.TopicNotePost
import com.renlavo.xer.feature.starzone.TopicDetailViewModel

/*
 * The sections TopicDetailListContent lays out, built from the topic detail screen's own pieces.
 */

/** The topic header: cover, title, follow and share. */
@Composable
fun TopicHeader(
    onBack: () -> Unit,
    viewModel: TopicDetailViewModel,
    uiState: State<TopicDetailUiState>,
    context: Context,
) {
    TopicDetailHeader(
        info = uiState.value.topic,
        onBackClick = onBack,
        isInterested = uiState.value.isFollowing,
        isBusy = uiState.value.isFollowPending,
        onFollowClick = { viewModel.toggleFollowTopic() },
        onShareClick = {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "这个话题太有趣了，快来参与讨论吧！")
            }
            context.startActivity(Intent.createChooser(intent, "分享话题"))
        },
    )
}

/** The users taking part in the topic; a tap reports the user id. */
@Composable
fun TopicRefUsersSection(onReportUser: (Int) -> Unit, uiState: State<TopicDetailUiState>) {
    val users = uiState.value.topicRef
    TopicParticipantsRow(list = users, onItemClick = { index -> users[index].userId?.let(onReportUser) })
}

/** The posts title with the hottest / newest sort. */
@Composable
fun TopicPostsTitle(viewModel: TopicDetailViewModel, uiState: State<TopicDetailUiState>) {
    TopicSectionHeader(selected = uiState.value.sortType) { type -> viewModel.changeSortType(type) }
}

/** Shown when the topic has no posts yet. */
@Composable
fun EmptyPostsHint() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
        Text("暂无帖子，快来参与话题吧", color = Color.Gray, fontSize = 13.sp)
    }
}

/** One post: a tap opens it, the heart likes it. */
@Composable
fun TopicPostItem(
    post: TopicNotePost,
    onImageSelected: (String?, MutableState<String?>) -> Unit,
    viewModel: TopicDetailViewModel,
    onPostAction: (TopicNotePost) -> Unit,
) {
    TopicNotePostCard(
        post = post,
        onClick = { onPostAction(post) },
        onLikeClick = { noteId, isLiked -> viewModel.toggleLikePost(noteId, isLiked) },
        onNoteClick = { onPostAction(post) },
    )
}

/** Below the posts: a spinner while the next page loads, the end mark when there is none. */
@Composable
fun PostsFooter(uiState: State<TopicDetailUiState>) {
    val state = uiState.value
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
        when {
            state.isLoadingMore -> CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            !state.hasMore && state.posts.isNotEmpty() -> Text("— 已经到底啦 —", color = Color.Gray, fontSize = 12.sp)
        }
    }
}
