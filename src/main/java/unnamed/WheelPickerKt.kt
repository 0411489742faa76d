/*
 * Shows a three-row vertical wheel of strings that snaps to rows, starts on the given item and
 * reports the row nearest the viewport centre. A scroll-watching effect finds that row from the
 * layout info and passes its string to the callback. Separately, each row derives whether it is
 * centred and styles its text from that.
 */
package unnamed

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun WheelPicker(
    items: List<String>,
    initialItem: String,
    onSelectionChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {

    val itemHeight = 50.dp
    // Row height in pixels, used by the rows' centring test; at density 2, 50 dp gives 100 px.
    val itemHeightPx = with(LocalDensity.current) { itemHeight.toPx() }

    // An initial item that is not in the list gives an indexOf of -1, which is clamped to row 0.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = items.indexOf(initialItem).coerceAtLeast(0)
    )

    // Runs on first composition and whenever the list changes, scrolling back to the initial item
    // because the remembered list state would otherwise keep its old index.
    LaunchedEffect(items) {
        val index = items.indexOf(initialItem).coerceAtLeast(0)
        listState.scrollToItem(index)
    }

    LaunchedEffect(listState, items) {
        // Emits on every change of first index or scroll offset, so the callback can fire many
        // times with the same item during one scroll.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .distinctUntilChanged()
            .collect {
                val layoutInfo = listState.layoutInfo
                val viewportStart = layoutInfo.viewportStartOffset
                val viewportEnd = layoutInfo.viewportEndOffset
                // Viewport midpoint, for example start 0 and end 450 give 225.
                val center = viewportStart + (viewportEnd - viewportStart) / 2

                // Picks the visible item whose own midpoint is closest to the viewport centre;
                // this is null only when no item is laid out.
                val centeredItem = layoutInfo.visibleItemsInfo.minByOrNull {
                    val itemCenter = it.offset + (it.size / 2)
                    kotlin.math.abs(itemCenter - center)
                }

                // Verifica si centeredItem existe y si su índice es válido antes de acceder a la lista
                if (centeredItem != null && centeredItem.index in items.indices) {
                    val value = items[centeredItem.index]
                    onSelectionChanged(value)
                }

            }
    }

    // Makes flings come to rest aligned to an item rather than between rows.
    val flingBehavior = rememberSnapFlingBehavior(
        lazyListState = listState
    )

    // The height of three rows with one row of padding above and below lets the first and last
    // items scroll into the middle slot.
    LazyColumn(
        state = listState,
        modifier = modifier
            .fillMaxWidth()
            .height(itemHeight * 3),
        contentPadding = PaddingValues(vertical = itemHeight),
        horizontalAlignment = Alignment.CenterHorizontally,
        flingBehavior = flingBehavior
    ) {
        items(items.size, ) { index ->
            val item = items[index]

            // Derived state changes only when the computed boolean flips, so a row recomposes when
            // it crosses the centre, not on every scrolled pixel; keying on items resets it for a
            // new list.
            val isCentered by remember(items) {
                derivedStateOf {
                    val layoutInfo = listState.layoutInfo

                    val visibleItemInfo = layoutInfo.visibleItemsInfo.find { it.index == index }

                    if (visibleItemInfo == null) {
                        false
                    } else {
                        val viewportStart = layoutInfo.viewportStartOffset
                        val viewportEnd = layoutInfo.viewportEndOffset
                        val viewportCenter = viewportStart + (viewportEnd - viewportStart) / 2

                        val itemTop = visibleItemInfo.offset
                        val itemSize = visibleItemInfo.size

                        val itemCenter = itemTop + itemSize / 2
                        val centerDistance = kotlin.math.abs(itemCenter - viewportCenter)
                        // A row counts as centred within half a row of the viewport centre: with
                        // 100 px rows, a midpoint 49 px off counts and one 50 px off does not.
                        centerDistance < itemHeightPx / 2
                    }
                }
            }


            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item,
                    color = if (isCentered) Color.Black else Color.Gray,
                    fontSize = 16.sp,
                    fontWeight = if (isCentered) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
