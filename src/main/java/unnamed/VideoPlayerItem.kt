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
        // Renders only the user info section; follow state and both follow callbacks are passed
        // through unchanged.
        invokeUserInfoSection(
            video = video,
            isFollowed = isFollowed,
            canFollow = canFollow,
            onFollowClick = onFollowClick,
            onUnfollowClick = onUnfollowClick
        )
    }
}
