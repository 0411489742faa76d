package unnamed

import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.FollowedBlogger

/**
 * All follows: the followed bloggers (searchable by [query]) and the notes of followed users,
 * each list with its own loading, refreshing, load-more, error and paging fields.
 */
data class AllFollowsUiState(
    val query: String = "",

    val bloggers: List<FollowedBlogger> = emptyList(),
    val bloggersTotal: Int = 0,
    val loadingBloggers: Boolean = false,
    val refreshingBloggers: Boolean = false,
    val loadingMoreBloggers: Boolean = false,
    val hasMoreBloggers: Boolean = false,
    val bloggersError: String? = null,

    val notes: List<FollowUserNote> = emptyList(),
    val notesTotal: Int = 0,
    val loadingNotes: Boolean = false,
    val refreshingNotes: Boolean = false,
    val loadingMoreNotes: Boolean = false,
    val hasMoreNotes: Boolean = false,
    val notesError: String? = null,
)
