/*
 * Composable content lambdas, each typed as an AnimatedVisibilityScope extension so it can be
 * passed directly as AnimatedVisibility content. Each lambda is created once inside a nested
 * object and re-exposed through a property of VideoScreenLambdas. Callers therefore share one
 * instance instead of allocating a new lambda on each recomposition. Two are dimmed white text
 * labels. The other two draw a badge: a full-height background image, a column of single
 * characters that reads vertically, and a white-tinted icon.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object VideoScreenLambdas {
    object FirstItemLabel {
        /**
         * White at alpha 0.7 gives a dimmed label at 13sp, the same style as NoMoreLabel.
         */
        val instance: @Composable (AnimatedVisibilityScope.() -> Unit) = {
            Text("已经是第一个了", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
        }
    }

    object NoMoreLabel {
        val instance: @Composable (AnimatedVisibilityScope.() -> Unit) = {
            Text("没有更多了~", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
        }
    }

    object SpeedLockedBadge {
        /**
         * The Box stacks its children, so the icon-and-text column is drawn over the background
         * image; both are aligned to the start and centered vertically.
         */
        val instance: @Composable (AnimatedVisibilityScope.() -> Unit) = {
            Box(
                modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.CenterStart
            ) {
                // FillHeight scales the background to the full available height and lets its width
                // follow the image's aspect ratio.
                Image(
                    painter = painterResource(Drawables.speedBadgeBackground),
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight(),
                    contentScale = ContentScale.FillHeight
                )

                // Declared after the image, so it is drawn on top of it, inset 6dp from the start
                // and 4dp from the end.
                Column(
                    modifier = Modifier.padding(start = 6.dp, end = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The white tint replaces the drawable's own colors, matching the white text
                    // below it.
                    Image(
                        painter = painterResource(Drawables.speedLockedIcon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        colorFilter = ColorFilter.tint(Color.White)
                    )

                    // The 6dp gap separates the icon from the first character of the vertical
                    // label.
                    Spacer(modifier = Modifier.height(6.dp))

                    // 竖排文字，每行一个字
                    "已锁定倍速".forEach { char ->
                        Text(
                            text = char.toString(),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }

    /**
     * These aliases return the same lambda objects as the nested instance properties, so either
     * access path gives an identical reference.
     */
    val firstItemLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = FirstItemLabel.instance

    val noMoreLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = NoMoreLabel.instance

    val speedLockedLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = SpeedLockedBadge.instance

    object SpeedLockHint {
        /**
         * Unlike SpeedLockedBadge, a Row places the background image, the character column and the
         * icon side by side rather than overlapping, with the icon after the text.
         */
        val instance: @Composable (AnimatedVisibilityScope.() -> Unit) = {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // FillHeight sizes the image to the row's full height and keeps its aspect ratio
                // for the width.
                Image(
                    painter = painterResource(Drawables.speedBadgeBackground),
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight(),
                    contentScale = ContentScale.FillHeight
                )

                // 竖排文字，每行一个字
                Column(
                    modifier = Modifier.padding(start = 2.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    "锁定倍速".forEach { char ->
                        Text(
                            text = char.toString(),
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // 白色图标（紧跟文字）
                Image(
                    painter = painterResource(Drawables.speedLockIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 2.dp)
                        .size(16.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
    }

    /**
     * Same shared reference as SpeedLockHint.instance.
     */
    val speedLockHintLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = SpeedLockHint.instance
}
