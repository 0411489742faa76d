package unnamed

import com.renlavo.xer.data.model.TopicInfo
import com.renlavo.xer.data.model.TopicNotePost
import com.renlavo.xer.data.model.TopicRefUser

/**
 * Topic detail: the topic with its participants and whether the user follows it, the topic's
 * posts in the chosen sort (0 hottest, 1 newest) with paging flags, and a one-shot toast.
 */
data class TopicDetailUiState(
    val topic: TopicInfo? = null,
    val topicRef: List<TopicRefUser> = emptyList(),
    val isFollowing: Boolean = false,
    val isFollowPending: Boolean = false,
    val posts: List<TopicNotePost> = emptyList(),
    val sortType: Int = 0,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val error: String? = null,
    val toastMessage: String? = null,
)
