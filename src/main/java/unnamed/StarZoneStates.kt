package unnamed

import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.FollowedBlogger
import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.ForumTopic
import com.renlavo.xer.data.model.NoteTopicUser
import com.renlavo.xer.data.model.SearchNote

/**
 * The plaza tab of the star zone: banner topics, the topic row, recent posters, followed bloggers
 * and the note feed with its paging flags.
 */
data class PlazaState(
    val banners: List<ForumTopic> = emptyList(),
    val scrollTopics: List<ForumTopic> = emptyList(),
    val topicsTotal: Int = 0,
    val tags: List<ForumPost> = emptyList(),
    val notes: List<SearchNote> = emptyList(),
    val notesTotal: Int = 0,
    val startRow: Int = 0,
    val endReached: Boolean = false,
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val latelyNoteUsers: List<NoteTopicUser> = emptyList(),
    val followedBloggers: List<FollowedBlogger> = emptyList(),
) {
    fun bannerData(): List<ForumTopic> = banners

    fun topicData(): List<ForumTopic> = scrollTopics
}

/**
 * The topic tab: the selected filter type and its topic posts ("tags") with paging flags.
 */
data class TopicFilterState(
    val type: Int = 0,
    val tags: List<ForumPost> = emptyList(),
    val startRow: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
    val endReached: Boolean = false,
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val loadingMore: Boolean = false,
) {
    fun selectedFilter(): Int = type
}

/**
 * The follow tab: notes of followed users and the followed bloggers.
 */
data class FollowState(
    val notes: List<FollowUserNote> = emptyList(),
    val bloggers: List<FollowedBlogger> = emptyList(),
    val total: Int = 0,
    val startRow: Int = 0,
    val endReached: Boolean = false,
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val loadingMore: Boolean = false,
) {
    fun followedBloggers(): List<FollowedBlogger> = bloggers
}

/** The follow tab as the followed-blogger row reads it. */
typealias FollowUiState = FollowState

/** The topic tab as the filter row reads it. */
typealias TopicUiState = TopicFilterState
