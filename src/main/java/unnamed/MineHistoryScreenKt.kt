/*
 * Shows the viewing history as a three-column grid of cover tiles built from MineViewModel state
 * flows. On entry it asks the view model for a fresh first page. A scroll watcher asks for further
 * pages once the end of the grid comes into view. Tapping a tile opens the note detail route. For
 * a video, the ids and covers of every video in the list are first placed on the current back
 * stack entry's saved state. Like counts are shortened by formatCompactCount before display.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import java.math.RoundingMode
import java.text.DecimalFormat

@Composable
fun MineHistoryScreen(
    navController: NavController,
    mineViewModel: MineViewModel = androidx.hilt.navigation.compose.hiltViewModel()
) {
    // 使用已有的数据
    val historyList by mineViewModel.historyList.collectAsState()
    // Both loading flags feed the grid footer and the paging guard, so a first-page load and a
    // next-page fetch never both start from this screen's watcher.
    val isLoadingHistory by mineViewModel.isLoadingHistory.collectAsState()
    val isFetchingMoreHistory by mineViewModel.isFetchingMoreHistory.collectAsState()
    val hasMoreHistory by mineViewModel.hasMoreHistory.collectAsState()
    
    // Grid 状态
    val gridState = rememberLazyGridState()
    
    // 监听滚动，接近底部时加载更多
    androidx.compose.runtime.LaunchedEffect(gridState) {
        // Only changes of the combined flag are emitted. It drops to false while a fetch runs, so
        // a page that still leaves the end in view raises it again and requests the next page.
        androidx.compose.runtime.snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val totalItemsCount = layoutInfo.totalItemsCount
            // With no visible items this still yields 1, so the count check below keeps an empty
            // grid from requesting a page.
            val lastVisibleCount = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) + 1
            // True when the last visible item is among the final 6 and a page may be requested.
            // For example, 30 items with last visible index 24 gives 25 > 24.
            totalItemsCount > 0 && lastVisibleCount > totalItemsCount - 6 &&
                hasMoreHistory && !isLoadingHistory && !isFetchingMoreHistory
        }
            .distinctUntilChanged()
            .collect { isNearEnd ->
                if (isNearEnd && hasMoreHistory && !isLoadingHistory && !isFetchingMoreHistory) {
                    // The flags are read again here because they may have changed between emission
                    // and collection. This is the only place on the screen that asks for a
                    // following page.
                    mineViewModel.queryNoteHistoryLoginList(isRefresh = false)
                }
            }
    }
    
    // 进入页面加载数据
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. The scroll watcher sees zero items until
        // this first page arrives, so it cannot fire early.
        mineViewModel.queryNoteHistoryLoginList(isRefresh = true)
    }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Popping the back stack is the only way back handled on this screen.
            Image(
                painter = androidx.compose.ui.res.painterResource(AppDrawables.icBack),
                contentDescription = "返回",
                modifier = Modifier
                    .size(9.dp, 16.dp)
                    .clickable { navController.popBackStack() }
            )
            // This spacer and the one after the title take equal shares of the leftover width. The
            // title therefore sits midway between the back icon and the fixed 24dp spacer.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "观看历史",
                color = Color(0xFF222222),
                fontSize = 18.sp
            )
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.size(24.dp))
        }
        
        Spacer(modifier = Modifier.height(18.dp))
        
        // 内容区域
        if (isLoadingHistory && historyList.isEmpty()) {
            // 加载中
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Reached only while a load runs and nothing is listed yet. A refresh over
                // existing items keeps the grid on screen instead.
                CircularProgressIndicator(
                    color = Color(0xFFFF6B35)
                )
            }
        } else if (historyList.isEmpty()) {
            // 空状态
            EmptyStateView(text = "暂无观看历史")
        } else {
            // 网格列表
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(0.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // No item keys are given, so tiles are tracked by position in historyList.
                items(historyList) { item ->
                    val isVideo = item.publishType == 2
                    val coverUrl = item.pictureUrl
                    // A null count shows as "0", and 23456 shows as "2.3万".
                    val likesCount = formatCompactCount(item.likesTotality)
                    
                    // The fixed aspect ratio sets each tile's height from its column width, so
                    // every row has the same height.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(0.74698794f)
                            .clickable {
                                // Tiles without a noteId show their cover but ignore taps.
                                val noteId = item.noteId ?: return@clickable
                                when (item.publishType) {
                                    // For picture notes, video id and cover lists left on this
                                    // entry by an earlier video tap are removed before navigating.
                                    // The route also turns the follow option off.
                                    1 -> {
                                        // 动态/图文
                                        navController.currentBackStackEntry?.savedStateHandle?.remove<IntArray>("starzone_video_ids")
                                        navController.currentBackStackEntry?.savedStateHandle?.remove<ArrayList<String>>("starzone_video_covers")
                                        navController.navigate("note_detail/$noteId?showFollow=false&publishType=1")
                                    }
                                    else -> {
                                        // 视频：收集所有视频数据
                                        val videoList = historyList.filter { it.publishType == 2 && it.noteId != null }
                                        // The filter above kept only non-null ids, so the non-null
                                        // assertion cannot throw here. The order of historyList is
                                        // kept.
                                        val videoIds = videoList.map { it.noteId!! }.toIntArray()
                                        // Missing covers become empty strings, so the cover list
                                        // stays the same length as the id list and matches it
                                        // index by index.
                                        val videoCovers = ArrayList(videoList.map { it.pictureUrl ?: "" })
                                        // Every type other than 1, including null, lands in this
                                        // branch, and the route always passes publishType=2. The
                                        // lists are set on the current entry before navigate is
                                        // called.
                                        navController.currentBackStackEntry?.savedStateHandle?.set("starzone_video_ids", videoIds)
                                        navController.currentBackStackEntry?.savedStateHandle?.set("starzone_video_covers", videoCovers)
                                        navController.navigate("note_detail/$noteId?publishType=2")
                                    }
                                }
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // 封面
                        AsyncImage(
                            model = coverUrl,
                            contentDescription = "动态封面",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        
                        // 视频标识
                        if (isVideo) {
                            // The badge depends only on publishType being 2, while taps treat any
                            // type other than 1 as a video.
                            Image(
                                painter = androidx.compose.ui.res.painterResource(AppDrawables.icVideo),
                                contentDescription = "视频",
                                modifier = Modifier
                                    .padding(6.dp)
                                    .size(15.dp)
                                    .align(Alignment.TopStart)
                            )
                        }
                        
                        // 底部左侧：点赞数
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(6.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The tint makes the like icon white regardless of the drawable's own
                            // colours, matching the count text over the cover.
                            Image(
                                painter = androidx.compose.ui.res.painterResource(AppDrawables.icLike),
                                contentDescription = "点赞数",
                                modifier = Modifier.size(13.5.dp, 12.5.dp),
                                colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(Color.White)
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            Text(
                                text = likesCount,
                                color = Color.White,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
                
                // 底部加载状态（占满一行）
                if (isFetchingMoreHistory) {
                    // maxLineSpan makes the footer cover all three columns instead of taking one
                    // cell.
                    item(span = { androidx.compose.foundation.lazy.grid.GridItemSpan(maxLineSpan) }) {
                        LoadingView.LoadingCompact(modifier = Modifier.fillMaxWidth())
                    }
                } else if (!hasMoreHistory && historyList.isNotEmpty()) {
                    // The end marker appears only when paging has stopped and something is listed.
                    // A fetch in progress shows the compact loader instead.
                    item(span = { androidx.compose.foundation.lazy.grid.GridItemSpan(maxLineSpan) }) {
                        ListEndView()
                    }
                }
            }
        }
    }
}

// 点赞数格式化：一万及以上显示为“x.x万”
private fun formatCompactCount(count: Int?): String {
    // A missing count is shown as zero rather than left blank.
    if (count == null) {
        return "0"
    }
    // Counts of ten thousand and above are divided into units of 万 with at most one decimal. 12345
    // gives 1.2345, which formats as "1.2万". 10000 gives "1万" because the # pattern drops a
    // trailing zero. With HALF_UP rounding, 99999 becomes "10万".
    if (count >= 10000) {
        val value = count / 10000.0f
        val format = DecimalFormat("#.#")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(value) + "万"
    }
    // Counts below ten thousand, including zero and negative values, are shown as plain digits.
    return count.toString()
}
