/*
 * Shows the entry cards for a video's house info, sending card taps to onSelect with that info and
 * shop taps to onEntryClick.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class VideoActionItem(
    private val video: VideoInfo,
    private val isEnabled: Boolean,
    private val onSelect: (ContactInfo) -> Unit,
    private val onEntryClick: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val contact = video.houseInfo
        // When houseInfo is null the tap does nothing, though the section still receives the null
        // card.
        val onSelectClick: () -> Unit = {
            video.houseInfo?.let(onSelect)
        }
        DetailEntryCardsSection(
            card = contact,
            showShop = isEnabled,
            onCardClick = onSelectClick,
            onShopClick = onEntryClick
        )
    }
}
