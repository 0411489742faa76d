package unnamed

import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.ForumUserMap
import com.renlavo.xer.data.model.UserInterest

/**
 * Another user's profile: their info, interests and whether the viewer follows them, and their
 * notes page by page.
 */
data class UserProfileState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val userMap: ForumUserMap? = null,
    val userInterests: List<UserInterest> = emptyList(),
    val isCurrentUser: Boolean = false,
    val userFansId: Int? = null,
    val isFollowing: Boolean = false,
    val isFollowLoading: Boolean = false,
    val notes: List<FollowUserNote> = emptyList(),
    val isLoadingNotes: Boolean = false,
    val isEndReached: Boolean = false,
)
