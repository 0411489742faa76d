/*
 * Lays out recommended houses as a two-column grid by splitting the list into pairs. Each pair
 * becomes a Row of equal-weight cards, padded with a spacer when a row has only one house. A card
 * shows the cover, a collect star, the title, the place and the price. Taps report only the house
 * id, plus the current collect state for the star. Houses without an id ignore both taps, and the
 * caller decides what opening or collecting means.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.RecommendedHouse

/**
 * Recommended houses two to a row: cover, title, place and price; a tap opens the house, the star
 * collects or uncollects it ([onCollectClick] gets the house id and whether it was collected).
 */
@Composable
fun HouseGridContent(
    houses: List<RecommendedHouse>,
    onItemClick: (Int) -> Unit,
    onCollectClick: (Int, Boolean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(2) turns 5 houses into rows of 2, 2 and 1; an empty list draws no rows.
        houses.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each card takes half the row through weight(1f). A card whose houseId is null
                // does nothing when tapped.
                row.forEach { house ->
                    Column(
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(Color.White)
                            .clickable { house.houseId?.let(onItemClick) },
                    ) {
                        Box {
                            AsyncImage(
                                model = house.ahrCover, contentDescription = house.ahrTitle,
                                modifier = Modifier.fillMaxWidth().aspectRatio(1.2f).background(Color(0xFFF0F0F0)),
                                contentScale = ContentScale.Crop,
                            )
                            // A house counts as collected whenever collectId is non-null. The star
                            // passes that state as it was before the tap, so true means the caller
                            // should uncollect.
                            val collected = house.collectId != null
                            Icon(
                                if (collected) Icons.Filled.Star else Icons.Filled.StarBorder,
                                contentDescription = if (collected) "已收藏" else "收藏",
                                tint = if (collected) Color(0xFFFFB300) else Color.White,
                                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(22.dp)
                                    .clickable { house.houseId?.let { onCollectClick(it, collected) } },
                            )
                        }
                        Text(house.ahrTitle ?: "", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // Missing city or community is dropped, so with both null the line is
                        // empty but still takes up its space.
                        Text(
                            listOfNotNull(house.ahrCity, house.ahrCommunity).joinToString(" "),
                            modifier = Modifier.padding(horizontal = 8.dp), fontSize = 11.sp, color = Color.Gray, maxLines = 1,
                        )
                        // No price means no price line; the price is printed after "¥" as it
                        // comes, without conversion.
                        house.price?.let { Text("¥$it", modifier = Modifier.padding(8.dp), fontSize = 14.sp, color = Color(0xFFFF6B35)) }
                    }
                }
                // Fills the second half of an odd last row so the lone card stays half width
                // instead of stretching.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
