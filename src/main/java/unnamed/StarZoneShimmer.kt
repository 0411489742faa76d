/*
 * Draws fixed-size grey boxes laid out like the star zone's banner row, topic chip row and feed
 * cards, all in one shared colour. Nothing here animates or reads state. Each function can stand
 * in the spot its real content will take, and the feed card's height is set by the ratio the
 * caller passes in.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/*
 * Grey placeholders shown in the star zone while its first page loads.
 */

private val ShimmerColor = Color(0xFFEDEDED)

@Composable
fun ShimmerBanner() {
    Row(modifier = Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Two 150.dp boxes, an 8.dp gap and 12.dp of padding on each side span 332.dp.
        repeat(2) {
            Box(Modifier.width(150.dp).height(80.dp).background(ShimmerColor, RoundedCornerShape(8.dp)))
        }
    }
}

@Composable
fun ShimmerTopicRow() {
    Row(modifier = Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Three 110.dp chips, two 8.dp gaps and the side padding span 370.dp, which may run past a
        // narrow screen's width.
        repeat(3) {
            Box(Modifier.width(110.dp).height(37.dp).background(ShimmerColor, RoundedCornerShape(20.dp)))
        }
    }
}

/** A feed card placeholder whose cover is [coverRatio] as wide as tall. */
@Composable
fun ShimmerFeedItem(coverRatio: Float) {
    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        // coverRatio is width over height and must be positive, as aspectRatio requires. A ratio
        // of 0.75 on a 160.dp wide card gives a box about 213.dp tall.
        Box(Modifier.fillMaxWidth().aspectRatio(coverRatio).background(ShimmerColor, RoundedCornerShape(8.dp)))
        // A bar for the title line under the cover.
        Box(Modifier.padding(top = 6.dp).fillMaxWidth().height(12.dp).background(ShimmerColor))
        Row(modifier = Modifier.padding(top = 6.dp)) {
            // A circle for the author avatar, followed by a bar for the author name.
            Box(Modifier.size(18.dp).background(ShimmerColor, CircleShape))
            Box(Modifier.padding(start = 4.dp).width(60.dp).height(12.dp).background(ShimmerColor))
        }
    }
}
