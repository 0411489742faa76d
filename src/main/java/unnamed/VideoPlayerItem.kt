/*
 * Shows the video author's info section and splits its single follow callback into separate follow
 * and unfollow calls, each carrying the author's id.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class VideoPlayerItem(
    private val video: VideoInfo,
    private val isFollowed: Boolean,
    private val canFollow: Boolean,
    private val onFollowClick: (String) -> Unit,
    private val onUnfollowClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // isSelf is the inverse of canFollow, and taps on the user do nothing.
        DetailUserInfoSection(
            video = video,
            isFollowed = isFollowed,
            isSelf = !canFollow,
            // The section reports the state before the tap.
            onFollowChanged = { wasFollowed -> if (wasFollowed) onUnfollowClick(video.authorId) else onFollowClick(video.authorId) },
            onUserClick = {}
        )
    }
}
