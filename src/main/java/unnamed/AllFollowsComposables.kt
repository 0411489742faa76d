/*
 * Holds composable lambdas for an all-follows screen: a centered title, a back chevron, a fixed
 * spacer, a gray search hint, and retry and followed labels. Each lambda is built once when the
 * object is constructed and stored in a field, so callers reading them from the shared companion
 * instance get the same function objects every time. The three lambdas with a RowScope receiver
 * fit only slots that expect row content.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AllFollowsComposables {
    val allFollowsTitleLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "全部关注",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector     = Icons.Default.ChevronLeft,
            contentDescription = "Back",
            modifier       = Modifier.size(32.dp),
            tint           = Color.Black
        )
    }
    /**
     * Draws nothing and only takes 48 dp of horizontal room in the row.
     */
    val topBarSpacerLambda: @Composable RowScope.() -> Unit = { Spacer(Modifier.width(48.dp)) }
    val searchHintLambda: @Composable () -> Unit = {
        Text(
            text = "搜索关注的博主",
            color = Color.Gray,
            fontSize = 14.sp
        )
    }
    val retryButtonLambda: @Composable RowScope.() -> Unit = { Text("重试") }
    val followedLabelLambda: @Composable RowScope.() -> Unit = { Text("已关注", fontSize = 12.sp, fontWeight = FontWeight.Normal) }

    companion object {
        /**
         * A single instance shared by all callers, whose lambda fields never change after
         * construction.
         */
        val instance = AllFollowsComposables()
    }
}
