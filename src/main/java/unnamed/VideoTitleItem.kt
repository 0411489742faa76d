/*
 * Shows the video's description section and passes each tapped topic string to onDescriptionClick.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class VideoTitleItem(
    private val video: VideoInfo,
    private val onDescriptionClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DetailDescriptionSection(
            video = video,
            onTopicClick = onDescriptionClick
        )
    }
}
