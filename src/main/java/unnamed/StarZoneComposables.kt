/*
 * Prebuilt composable lambdas for feed screens: a search icon, shimmer placeholders, end-of-list
 * notes, a topic prompt, a card placeholder, a loading spinner and an add icon. Grid pieces take a
 * LazyStaggeredGridItemScope receiver and list pieces a LazyItemScope receiver, so each can only
 * be handed to the matching lazy container. No lambda reads state, so each draws the same thing
 * every time. The indexed shimmer lambdas pass 0.75f for even indices and 0.6f for odd ones, so
 * neighbouring placeholders differ: index 4 gives 0.75f and index 3 gives 0.6f.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because the lambdas are vals in an object, each is created once when the object is first used,
 * and every caller gets that same instance. None of the bodies use their receivers, so the
 * receiver type only controls where a lambda can be passed. A negative index gives -1 from % 2,
 * which is not 0, so it gets 0.6f, the same as odd indices.
 */
object StarZoneComposables {

    // ── 搜索栏 ─────────────────────────────────────────────────────────

    val instance: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.offset(y = (-3).dp).size(24.dp),
            painter = painterResource(id = DrawableIds.search),
            contentDescription = "Search",
            tint = Color.Black
        )
    }

    // ── 搜索栏结束 ─────────────────────────────────────────────────────

    // ── Feed Shimmer 骨架屏 ───────────────────────────────────────────
    val shimmerHeaderLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // An 8dp gap comes before the banner. The Column adds another 12dp of bottom padding
            // after the whole header.
            Spacer(modifier = Modifier.height(8.dp))
            // Column puts children in call order from the top, so the banner placeholder always
            // sits above the topic row.
            ShimmerBanner()
            // A 16dp gap keeps the banner and topic row placeholders apart. With the other
            // spacing, the header has 8 + 16 + 12 = 36dp of fixed spacing around its two
            // placeholders.
            Spacer(modifier = Modifier.height(16.dp))
            // The topic row is the last child, so the space below it comes from the Column's 12dp
            // bottom padding, not from a Spacer.
            ShimmerTopicRow()
        }
    }

    // ── Feed Shimmer ───────────────────────────────────────────
    val feedShimmerItemLambda: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
        ShimmerFeedItem(if (index % 2 == 0) 0.75f else 0.6f)
    }

    // ── Feed Shimmer ───────────────────────────────────────────
    val feedShimmerItemBLambda: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
        ShimmerFeedItem(if (index % 2 == 0) 0.75f else 0.6f)
    }

    // ── 到底提示 ───────────────────────────────────────────────────────

    val endOfListItemLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) { Text("— 已经到底啦 —", color = Color.Gray, fontSize = 12.sp) }
    }

    // ── Feed Shimmer ───────────────────────────────────────────
    val feedShimmerItemCLambda: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
        ShimmerFeedItem(if (index % 2 == 0) 0.75f else 0.6f)
    }

    // ── 发起话题提示 ─────────────────────────────────────────────────

    val topicTitleLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Text(
            text = "\u53D1\u8D77\u8BDD\u9898 \u540C\u5BB6\u7C89\u4E00\u8D77\u7559\u4E0B\u7F8E\u597D", modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.Gray, fontSize = 12.sp
        )
    }

    // ── 双列卡片占位 ─────────────────────────────────────────────────

    val feedCardPlaceholderLambda: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { _ ->
        Box(
            modifier = Modifier
                .height(200.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
        )
    }

    // ── 到底提示 ─────────────────────────────────────────────────────

    val endOfListFooterLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth().padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) { Text("— 已经到底啦 —", color = Color.Gray, fontSize = 12.sp) }
    }

    // ── Feed Shimmer ───────────────────────────────────────────
    val feedShimmerItemDLambda: @Composable LazyStaggeredGridItemScope.(Int) -> Unit = { index ->
        ShimmerFeedItem(if (index % 2 == 0) 0.75f else 0.6f)
    }

    // ── 加载中与到底提示 ─────────────────────────────────────────────────

    val progressItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.height(100.dp).fillMaxWidth(), contentAlignment = Alignment.Center
        ) { CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp) }
    }

    /**
     * The same box and gray 12sp text as the two grid end-of-list lambdas, but with a
     * LazyItemScope receiver so it can be placed in a lazy list next to progressItemLambda. Its
     * 16dp vertical padding makes it shorter than the 100dp loading box, so the footer's height
     * changes when the spinner is replaced by this label.
     */
    val endOfListLabelLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) { Text("— 已经到底啦 —", color = Color.Gray, fontSize = 12.sp) }
    }

    // ── 发布话题图标 ──────────────────────────────

    val addIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = "发布话题",
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }
}
