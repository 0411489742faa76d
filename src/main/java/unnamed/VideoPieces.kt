/*
 * Loading visuals for the video screens: a grey skeleton row shaped like a comment (avatar circle,
 * name bar and two text lines) and a two-dot pulse driven by a single infinite animation, plus an
 * empty marker class. Neither composable takes parameters or holds state beyond the animation.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A grey placeholder row shown while the comments load. */
@Composable
fun CommentSkeletonItem() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(modifier = Modifier.size(36.dp).background(Color(0xFFEEEEEE), CircleShape))
        Spacer(modifier = Modifier.width(10.dp))
        // The weight lets the text bars take whatever width is left after the 36 dp avatar and the
        // 10 dp gap.
        Column(modifier = Modifier.weight(1f)) {
            Box(modifier = Modifier.width(80.dp).height(12.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(4.dp)))
            Spacer(modifier = Modifier.height(8.dp))
            Box(modifier = Modifier.fillMaxWidth().height(12.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(4.dp)))
            Spacer(modifier = Modifier.height(6.dp))
            // The last bar at 60 percent width reads as a short closing line of text.
            Box(modifier = Modifier.fillMaxWidth(0.6f).height(12.dp).background(Color(0xFFEEEEEE), RoundedCornerShape(4.dp)))
        }
    }
}

/** Two dots (cyan and red) that pulse in turn while something loads. */
@Composable
fun TikTokLoadingIndicator() {
    val transition = rememberInfiniteTransition(label = "loading")
    // phase runs from 0 to 1 over 600 ms and then back, because Reverse mode plays every other
    // repeat backward.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(600, easing = LinearEasing), RepeatMode.Reverse),
        label = "phase"
    )
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The two alphas move in opposite directions: at phase 0 cyan is 0.4 and red is 1.0, and
        // at phase 1 cyan is 1.0 and red is 0.4, so the brighter dot alternates.
        Box(modifier = Modifier.size(10.dp).alpha(0.4f + 0.6f * phase).background(Color(0xFF25F4EE), CircleShape))
        Box(modifier = Modifier.size(10.dp).alpha(1f - 0.6f * phase).background(Color(0xFFFE2C55), CircleShape))
    }
}

/** Extra data a caller may hand to VideoDetailDialog; the dialog passes it through unread. */
class VideoDetailExtra
