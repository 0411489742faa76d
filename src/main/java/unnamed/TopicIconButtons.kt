/*
 * Holds prebuilt composable lambdas for a topic detail screen: an empty-state list item, a back
 * image, a tinted back icon, white retry text for a row and a white share icon. Callers pass these
 * properties where a content slot is expected.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * TopicDetailScreen 中使用的 Composable lambda 单例，避免每次重组时重新创建。
 */
internal object TopicIconButtons {

    val emptyItemLambda: @Composable LazyItemScope.() -> Unit = { EmptyStateView() }

    /**
     * Image draws the drawable at 24dp in its own colors, unlike backIconButtonLambda, which tints
     * the same drawable white.
     */
    val backIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(AppDrawables.ic_back),
            contentDescription = "返回",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Takes RowScope as its receiver, so it only fits a Row-based slot such as a button's content.
     */
    val retryTextLambda: @Composable RowScope.() -> Unit = {
        Text(text = "重新加载", color = Color.White, fontSize = 14.sp)
    }

    val backIconButtonLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(AppDrawables.ic_back),
            contentDescription = "返回",
            tint = Color.White
        )
    }

    val shareIconLambda: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = "分享", tint = Color.White)
    }
}
