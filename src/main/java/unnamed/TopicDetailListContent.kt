/*
 * Builds a full-size lazy column tied to the given list state, with 80dp of bottom padding. It
 * fills the column in a fixed order: header, referenced users, posts title, an optional empty
 * hint, one row per post and a footer. Every item reads the same UI state holder. The callbacks
 * given at construction are passed on unchanged to the item composables.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renlavo.xer.data.model.TopicNotePost
import com.renlavo.xer.feature.starzone.TopicDetailViewModel

/**
 * Pull-to-refresh content of the topic detail screen: header sections, the posts and a footer.
 */
class TopicDetailListContent(
    private val listState: LazyListState,
    private val uiState: State<TopicDetailUiState>,
    private val onBack: () -> Unit,
    private val viewModel: TopicDetailViewModel,
    private val context: Context,
    private val onReportUser: (Int) -> Unit,
    private val onImageSelected: (String?, MutableState<String?>) -> Unit,
    private val onPostAction: (TopicNotePost) -> Unit,
) {
    /**
     * populateLazyColumn runs inside LazyColumn's content lambda, where the LazyListScope is
     * passed on as this.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxScope
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 80.dp)
        ) {
            populateLazyColumn(
                onBack,
                viewModel,
                uiState,
                context,
                onReportUser,
                onImageSelected,
                onPostAction,
                this
            )
        }
    }

    companion object {
        /**
         * Gets every value as a parameter because, as a companion member, it cannot read the
         * instance's fields.
         */
        private fun populateLazyColumn(
            onBack: () -> Unit,
            viewModel: TopicDetailViewModel,
            uiState: State<TopicDetailUiState>,
            context: Context,
            onReportUser: (Int) -> Unit,
            onImageSelected: (String?, MutableState<String?>) -> Unit,
            onPostAction: (TopicNotePost) -> Unit,
            lazyListScope: LazyListScope
        ) {
            lazyListScope.item {
                TopicHeader(onBack, viewModel, uiState, context)
            }
            lazyListScope.item {
                TopicRefUsersSection(onReportUser, uiState)
            }
            lazyListScope.item {
                TopicPostsTitle(viewModel, uiState)
            }
            // Shown only when there is nothing to display and nothing is loading or failed
            if (uiState.value.posts.isEmpty() && !uiState.value.isLoading && !uiState.value.isRefreshing && uiState.value.error == null) {
                lazyListScope.item {
                    EmptyPostsHint()
                }
            }
            val posts = uiState.value.posts
            // Keys join noteId and index, so two posts with noteId 7 at positions 0 and 3 get the
            // keys post_7_0 and post_7_3 and stay distinct; a post that moves to another position
            // gets a new key.
            lazyListScope.itemsIndexed(
                posts,
                key = { i, post -> "post_" + post.noteId + "_" + i }
            ) { _, post ->
                TopicPostItem(post, onImageSelected, viewModel, onPostAction)
            }
            // The footer is always added after the posts, whatever the state.
            lazyListScope.item {
                PostsFooter(uiState)
            }
        }
    }
}
