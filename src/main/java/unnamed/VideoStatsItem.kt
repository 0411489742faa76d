/*
 * Shows the location section only when the video has location info, and renders nothing otherwise.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class VideoStatsItem(
    private val video: VideoInfo,
    private val locationContent: (Double, Double, String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The section reports name, address, lat, lng; they are reordered to lat, lng, name,
        // address for locationContent.
        video.locationInfo?.let { locationInfo -> DetailLocationSection(
            location = locationInfo,
            onLocationClick = { name, address, lat, lng -> locationContent(lat, lng, name, address) }
        ) }
    }
}
