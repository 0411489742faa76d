/*
 * Shows an onboarding screen where the user picks interests from a horizontally scrolling field of
 * circular bubbles, then confirms the picks or skips. The main composable turns at most 30 items
 * into tags with a seeded random size. It then asks layoutBubbles for top-left offsets and draws
 * each tag as an InterestBubble inside a strip wider than the screen. A coroutine nudges that
 * strip back and forth and pauses whenever the user drags it. Taps go through toggleInterest into
 * one snapshot list, and the confirm button hands a copy of that list to onConfirm.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.InterestItem
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay

// ─────────────────────────────────────────────
// 兴趣选择主界面
// ─────────────────────────────────────────────
@Composable
fun InterestSelectionScreen(
    interestItems: List<InterestItem>,
    onConfirm: (List<Int>) -> Unit,
    onSkip: () -> Unit
) {
    val statusBarPadding   = WindowInsets.statusBars.asPaddingValues()
    val navigationPadding  = WindowInsets.navigationBars.asPaddingValues()
    // A snapshot list, so reading contains() while composing each bubble makes that bubble
    // recompose when the set changes; it lives only as long as this composition and is never
    // seeded with earlier picks.
    val selectedIds        = remember { mutableStateListOf<Int>() }
    val labels = ButtonLabels
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9F9F9))
            .padding(top = statusBarPadding.calculateTopPadding() + 40.dp)
    ) {
        // ── 标题区 ──────────────────────────────
        Column(modifier = Modifier.padding(horizontal = 24.dp)) {
            Text(
                text       = "选择兴趣",
                color      = Color.Black,
                fontSize   = 28.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text     = "选择你的兴趣 为你推荐更多精彩内容",
                color    = Color(0xFF888888),
                fontSize = 14.sp
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // An empty list is treated as still loading; the spinner box takes the same weight(1f)
        // space as the bubble area, so the buttons stay pinned at the bottom either way.
        if (interestItems.isEmpty()) {
            Box(
                modifier         = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color    = Color(0xFFFF4D6D)
                )
            }
        } else {
            // ── 泡泡区 ──────────────────────────
            val scrollState       = rememberScrollState()
            // Set by the auto-scroll loop while a drag is in progress, and used to add a 1.5
            // second pause once the drag ends.
            val isUserScrolling   = remember { mutableStateOf(false) }
            val scrollDirection   = remember { mutableStateOf(true) }   // true = 向右

            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth().weight(1f)
            ) {
                // Width and height are raw dp values; layoutBubbles works in these units and its
                // results are turned back into dp offsets.
                val sw = maxWidth.value
                val sh = maxHeight.value
                // A fixed cap: only the first 30 items ever become bubbles, and the rest are
                // dropped.
                val bubbleCount = remember(interestItems) { 30 }

                val bubbles = remember(interestItems, bubbleCount) {
                    // A fixed seed gives the same size for each item on every rebuild, so bubbles
                    // do not change size when the list is remembered again.
                    val rnd = Random(42)
                    interestItems.take(bubbleCount).map { item ->
                        val hasCover = !item.interestCover.isNullOrEmpty()

                        // 有封面：35% LARGE / 65% MEDIUM；无封面：MEDIUM 或 SMALL 各半
                        val size = when {
                            hasCover && rnd.nextFloat() < 0.35f -> BubbleSize.LARGE
                            hasCover                            -> BubbleSize.MEDIUM
                            rnd.nextBoolean()                   -> BubbleSize.MEDIUM
                            else                                -> BubbleSize.SMALL
                        }

                        // A null id becomes 0, so items without an id share one selection state; a
                        // null name shows as an empty bubble.
                        InterestTag(
                            id       = item.id ?: 0,
                            name     = item.interestName ?: "",
                            imageUrl = item.interestCover,
                            type     = if (hasCover) BubbleContentType.IMAGE else BubbleContentType.TEXT,
                            size     = size,
                            colorHex = null
                        )
                    }
                }

                // Recomputed only when the tags or the available size change; rotation or a new
                // item list lays everything out again.
                val positions = remember(bubbles, sw, sh) {
                    layoutBubbles(bubbles, sw, sh)
                }

                // The strip must reach past the right edge of the rightmost bubble. For example, a
                // rightmost x of 300 with diameter 100 gives 424, which beats a 360 screen; a
                // rightmost edge of 180 gives 204, so the screen width 360 wins and the strip
                // never shrinks below the viewport.
                val spawnWidth = remember(positions, bubbles, sw) {
                    if (positions.isEmpty()) sw
                    else {
                        val right = positions.mapIndexed { index, (x, _) ->
                            x + (bubbles.getOrNull(index)?.size?.diameter ?: 80f)
                        }.maxOrNull() ?: sw
                        maxOf(right + 24f, sw)
                    }
                }

                // ── 自动滚动 ──────────────────────
                // 用户手动滚动后停 1.5 秒再继续，到两端时停顿并反向
                LaunchedEffect(scrollState.maxValue) {
                    // Keyed on maxValue, so the loop restarts whenever content width changes; with
                    // nothing to scroll, it exits and never runs.
                    if (scrollState.maxValue <= 0) return@LaunchedEffect

                    while (true) {
                        // One pixel every 30 ms gives a slow drift of about 33 pixels per second.
                        delay(30L)
                        if (scrollState.isScrollInProgress) {
                            isUserScrolling.value = true
                            continue
                        }
                        if (isUserScrolling.value) {
                            delay(1500L)
                            isUserScrolling.value = false
                            // After a drag, the drift resumes toward the farther end: stopping in
                            // the left half sends it right, stopping in the right half sends it
                            // left.
                            scrollDirection.value = scrollState.value < scrollState.maxValue / 2
                        }
                        val dir = if (scrollDirection.value) 1 else -1
                        // Clamping keeps scrollTo inside 0..maxValue; reaching either bound
                        // triggers the 800 ms pause and the reversal below.
                        val newScroll = (scrollState.value + dir).coerceIn(0, scrollState.maxValue)
                        scrollState.scrollTo(newScroll)

                        if (newScroll >= scrollState.maxValue) {
                            scrollDirection.value = false
                            delay(800L)
                        } else if (newScroll <= 0) {
                            scrollDirection.value = true
                            delay(800L)
                        }
                    }
                }

                Box(
                    modifier         = Modifier
                        .fillMaxSize()
                        .horizontalScroll(scrollState),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The inner box sets the scrollable width; without it, the offset bubbles
                    // would not widen the horizontally scrolled content.
                    Box(
                        modifier         = Modifier
                            .width(spawnWidth.dp)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        bubbles.forEachIndexed { index: Int, tag: InterestTag ->
                            if (index >= positions.size) return@forEachIndexed
                            val xy: Pair<Float, Float> = positions[index]
                            val px: Float = xy.first
                            val py: Float = xy.second
                            Box(
                                modifier         = Modifier.offset(px.dp, py.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The click lambda captures tag.id, so toggling edits the shared
                                // list directly and the bubble recolours on the next
                                // recomposition.
                                InterestBubble(
                                    item       = tag,
                                    isSelected = selectedIds.contains(tag.id),
                                    onClick    = { toggleInterest(selectedIds, tag.id) }
                                )
                            }
                        }
                    }
                }
            }
        }

        // ── 确认按钮区 ──────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .padding(bottom = navigationPadding.calculateBottomPadding() + 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // toList() passes a snapshot in tap order, so later toggles do not change what the
            // callback received.
            Button(
                onClick   = { onConfirm(selectedIds.toList()) },
                modifier  = Modifier.fillMaxWidth().height(52.dp),
                shape     = RoundedCornerShape(26.dp),
                colors    = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFF4D6D)
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp),
                content   = labels.confirmContent()
            )

            Spacer(modifier = Modifier.height(16.dp))

            TextButton(
                onClick    = onSkip,
                content    = labels.skipContent()
            )
        }
    }
}

// ─────────────────────────────────────────────
// 兴趣泡泡
// ─────────────────────────────────────────────
@Composable
fun InterestBubble(
    item: InterestTag,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Size and content type drive everything here: image bubbles get a grey base and a dark scrim,
    // while text bubbles switch between white and pink fill.
    val diameter = item.size.diameter
    val isImage = item.type == BubbleContentType.IMAGE
    // The shadow comes before clip, with clip set to false, so the glow falls outside the circle;
    // the clickable comes after clip, so only the circular area reacts.
    Box(
        modifier         = Modifier
            .size(diameter.dp)
            .shadow(
                elevation    = (if (isSelected) 8 else 2).dp,
                shape        = CircleShape,
                clip         = false,
                ambientColor = (if (isSelected) Color(0xFFFF4D6D) else Color.Black)
                    .copy(alpha = if (isSelected) 0.3f else 0.1f)
            )
            .clip(CircleShape)
            .background(
                color = when {
                    isImage    -> Color(0xFFE8E8E8)
                    isSelected -> Color(0xFFFF4D6D)
                    else       -> Color.White
                },
                shape = CircleShape
            )
            .then(
                when {
                    // An image bubble shows selection with a 3dp pink ring because its fill is
                    // hidden by the picture; an unselected text bubble gets a faint 1dp outline,
                    // and a selected text bubble relies on its pink fill.
                    isSelected && isImage  -> Modifier.border(3.dp, Color(0xFFFF4D6D), CircleShape)
                    !isImage && !isSelected -> Modifier.border(1.dp, Color(0xFFEEEEEE), CircleShape)
                    else                   -> Modifier
                }
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        if (isImage) {
            AsyncImage(
                model              = item.imageUrl,
                contentDescription = null,
                modifier           = Modifier.fillMaxSize().clip(CircleShape),
                contentScale       = ContentScale.Crop
            )
            // 图片上的暗色遮罩，保证文字可读
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = if (isSelected) 0.25f else 0.15f))
            )
            // White bold text sits over the scrim; unlike the text-only branch, it has no line
            // limit, so long names can wrap inside the circle.
            Text(
                text       = item.name,
                modifier   = Modifier.shadow(4.dp, CircleShape),
                color      = Color.White,
                fontSize   = item.size.fontSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign  = TextAlign.Center
            )
        } else {
            // Text-only bubbles are limited to one line.
            Text(
                text       = item.name,
                color      = if (isSelected) Color.White else Color(0xFF333333),
                fontSize   = item.size.fontSize.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                textAlign  = TextAlign.Center,
                maxLines   = 1
            )
        }
    }
}

// ─────────────────────────────────────────────
// 泡泡布局算法（螺旋 + 碰撞检测）
// ─────────────────────────────────────────────
private fun layoutBubbles(
    tags: List<InterestTag>,
    width: Float,
    height: Float
): List<Pair<Float, Float>> {
    // Places bubbles along one spiral shared by all tags, from the centre of the area outward, and
    // returns top-left corners in the same order as tags.
    if (tags.isEmpty()) return emptyList()

    // 已放置的泡泡：(圆心 x, 圆心 y, 半径)
    val placed = ArrayList<Triple<Float, Float, Float>>()
    val centerX = width / 2f
    val centerY = height / 2f
    // The same seed as the size picker, so the jitter and angle steps repeat identically for the
    // same inputs.
    val rnd = Random(42)
    // Maps each tag back to its list position so that results can be stored by index.
    val indexOf = tags.mapIndexed { index, tag -> tag to index }.toMap()
    val result = LinkedHashMap<Int, Pair<Float, Float>>()
    // Angle and radius are never reset per tag, so each new tag continues the spiral from where
    // the previous one stopped, and later tags land farther out.
    var angle = 0.0
    var radius = 0f

    for (tag in tags) {
        val r = tag.size.diameter / 2f
        var attempts = 0
        var placedOk = false
        // Up to 180 tries per tag; each try grows the radius by 2.2, so one tag can push the
        // spiral out by as much as 396 units.
        while (!placedOk && attempts < 180) {
            val baseX = cos(angle).toFloat() * radius + centerX
            val baseY = sin(angle).toFloat() * radius + centerY
            // Jitter of up to ±9 on each axis breaks up the regular spiral look.
            val jitterX = (rnd.nextFloat() - 0.5f) * 18f
            val jitterY = (rnd.nextFloat() - 0.5f) * 18f
            val x = baseX + jitterX
            // When the area is shorter than the bubble diameter plus 24, y stays at the top
            // margin. The 12 margin applies only vertically, because x is corrected
            // afterwards by the shift.
            val y = (baseY + jitterY).coerceIn(12f + r, maxOf(12f + r, height - r - 12f))
            val overlaps = placed.any { (px, py, pr) ->
                val dx = x - px
                val dy = y - py
                // Circles must stay 4 units apart: radii of 40 and 30 need centres at least 74
                // apart.
                sqrt(dx * dx + dy * dy) < r + pr + 4f
            }
            if (!overlaps) {
                placed.add(Triple(x, y, r))
                // Stores the top-left corner, not the centre, because the caller positions bubbles
                // with offset.
                result[indexOf[tag]!!] = Pair(x - r, y - r)
                placedOk = true
            }
            // Each step turns by 0.72 to 0.94 radians, whether or not the try succeeded.
            angle += 0.72 + rnd.nextDouble() * 0.22
            radius += 2.2f
            attempts++
        }
        // 尝试次数用尽仍未找到空位时，直接放在螺旋当前位置
        if (!placedOk) {
            // The fallback uses the current spiral point without jitter and ignores overlap; the
            // extra 22 on the radius moves the next tag clear of it.
            val x = centerX + cos(angle).toFloat() * radius
            val y = (sin(angle).toFloat() * radius + centerY).coerceIn(12f + r, maxOf(12f + r, height - r - 12f))
            placed.add(Triple(x, y, r))
            result[indexOf[tag]!!] = Pair(x - r, y - r)
            radius += 22f
        }
    }

    // 整体右移，使最左侧泡泡至少留出 8 的边距
    val minX = result.values.minOfOrNull { it.first } ?: 0f
    // For example, a leftmost corner at -20 shifts everything right by 28; only x moves, because
    // the width scrolls while the height is fixed.
    val shiftX = if (minX < 8f) 8f - minX else 0f
    return tags.indices.map { index ->
        val pos = result[index] ?: Pair(0f, 0f)
        Pair(pos.first + shiftX, pos.second)
    }
}

// ─────────────────────────────────────────────
// 切换选中状态
// ─────────────────────────────────────────────
private fun toggleInterest(ids: SnapshotStateList<Int>, id: Int) {
    // Adding and removing by value keeps each id at most once in the list, as long as every change
    // goes through this function.
    if (ids.contains(id)) ids.remove(id) else ids.add(id)
}
