/*
 * Holds immutable state for a search screen with three result tabs: posts, topics and bloggers.
 * Each tab keeps its own loading, load-more, refreshing, list, total, error and has-more fields,
 * so the tabs can load and fail independently of one another.
 */
package unnamed

import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.SearchBlogger
import com.renlavo.xer.data.model.SearchNote

/**
 * Every hasMore flag starts true, so a fresh state allows paging on all three tabs before any
 * results arrive.
 */
data class StarZoneSearchUiState(
    val searchQuery: String = "",
    val selectedTab: Int = 0,

    // Posts
    val postsLoading: Boolean = false,
    val postsLoadingMore: Boolean = false,
    val postsRefreshing: Boolean = false,
    val posts: List<SearchNote> = kotlin.collections.emptyList(),
    val postsTotal: Int = 0,
    val postsError: String? = null,
    val postsHasMore: Boolean = true,

    // Topics
    val topicsLoading: Boolean = false,
    val topicsLoadingMore: Boolean = false,
    val topicsRefreshing: Boolean = false,
    val topics: List<ForumPost> = kotlin.collections.emptyList(),
    val topicsTotal: Int = 0,
    val topicsError: String? = null,
    val topicsHasMore: Boolean = true,

    // Bloggers
    val bloggersLoading: Boolean = false,
    val bloggersLoadingMore: Boolean = false,
    val bloggersRefreshing: Boolean = false,
    val bloggers: List<SearchBlogger> = kotlin.collections.emptyList(),
    val bloggersTotal: Int = 0,
    val bloggersError: String? = null,
    val bloggersHasMore: Boolean = true,

    val hasSearched: Boolean = false,
)
