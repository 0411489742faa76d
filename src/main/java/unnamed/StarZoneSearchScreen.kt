/*
 * Builds the star zone search page from StarZoneSearchViewModel's uiState. The top row edits the
 * query, and both the keyboard's search action and the text button start a search. The tab row
 * picks which result list shows, and each list calls its view model load-more function when the
 * user scrolls near its end. Notes and topics share a two-column staggered grid, while bloggers
 * use a one-column list. Cells are drawn by renderer objects kept with remember, so a renderer is
 * rebuilt only when its list or open callback changes.
 */
package unnamed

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.SearchBlogger
import com.renlavo.xer.data.model.SearchNote
import com.renlavo.xer.feature.starzone.StarZoneSearchViewModel

/**
 * Tab titles in index order. The index passed to changeTab and compared with state.selectedTab
 * picks the list below: 0 notes, 1 topics, any other value bloggers.
 */
private val SearchTabs = listOf("笔记", "话题", "博主")

/**
 * Star zone search: a query box, and the posts, topics and bloggers found for it in three tabs,
 * each with refresh-on-search and load-more at the end of its list.
 */
@Composable
fun StarZoneSearchScreen(
    onBack: () -> Unit,
    onNavigateToNoteDetail: (Int, Int) -> Unit,
    onNavigateToTopicDetail: (Int) -> Unit,
    onNavigateToUserProfile: (Int) -> Unit,
    viewModel: StarZoneSearchViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new uiState value, and the delegate reads the
    // latest one.
    val state by viewModel.uiState.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7)).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().background(Color.White).padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            // Each keystroke only updates the query through updateSearchQuery; no search runs
            // until the search action or the button calls searchAll.
            TextField(
                value = state.searchQuery,
                onValueChange = viewModel::updateSearchQuery,
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = { Text("搜索笔记、话题、博主") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchAll() }),
            )
            Spacer(Modifier.width(8.dp))
            // A second way to call searchAll, for users who do not press the keyboard's search
            // key.
            Text("搜索", modifier = Modifier.clickable { viewModel.searchAll() }, color = Color(0xFFFB4164), fontSize = 15.sp)
        }
        TabRow(selectedTabIndex = state.selectedTab, containerColor = Color.White) {
            SearchTabs.forEachIndexed { index, title ->
                Tab(selected = state.selectedTab == index, onClick = { viewModel.changeTab(index) }, text = { Text(title) })
            }
        }
        when {
            // hasSearched is tested first, so before the first search every tab shows only this
            // hint and no empty-result message.
            !state.hasSearched -> SearchHint("输入关键词搜索")
            state.selectedTab == 0 -> PostResults(state, viewModel, onNavigateToNoteDetail)
            state.selectedTab == 1 -> TopicResults(state, viewModel, onNavigateToTopicDetail)
            else -> BloggerResults(state, viewModel, onNavigateToUserProfile)
        }
    }
}

@Composable
private fun SearchHint(text: String) {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 80.dp), contentAlignment = Alignment.Center) {
        Text(text, color = Color.Gray, fontSize = 14.sp)
    }
}

/**
 * Shows the hottest notes found as a grid, or a hint when there are none.
 */
@Composable
private fun PostResults(state: StarZoneSearchUiState, viewModel: StarZoneSearchViewModel, onOpen: (Int, Int) -> Unit) {
    // An empty list that is not loading shows postsError if set, otherwise the no-results text.
    // While the first page loads, the grid shows with only its footer.
    if (state.posts.isEmpty() && !state.postsLoading) {
        SearchHint(state.postsError ?: "没有找到相关笔记")
        return
    }
    // Keyed on the list and callback, the renderer survives recompositions and is rebuilt when a
    // new posts list arrives. renderer(this, index) calls it with the grid item scope as receiver.
    val renderer = remember(state.posts, onOpen) { SearchPostItemRenderer(state.posts, onOpen) }
    // The first-page and load-more flags are merged into one loading flag for both the footer and
    // the end trigger.
    ResultGrid(state.posts.size, state.postsLoading || state.postsLoadingMore, state.postsHasMore, viewModel::loadMorePosts) { index ->
        renderer(this, index)
    }
}

@Composable
private fun TopicResults(state: StarZoneSearchUiState, viewModel: StarZoneSearchViewModel, onOpen: (Int) -> Unit) {
    // Same rule as the posts: a topicsError or the no-topics text shows only when the list is
    // empty and nothing is loading.
    if (state.topics.isEmpty() && !state.topicsLoading) {
        SearchHint(state.topicsError ?: "没有找到相关话题")
        return
    }
    val renderer = remember(state.topics, onOpen) { SearchTopicItemRenderer(state.topics, onOpen) }
    ResultGrid(state.topics.size, state.topicsLoading || state.topicsLoadingMore, state.topicsHasMore, viewModel::loadMoreTopics) { index ->
        renderer(this, index)
    }
}

/** The two-column grid of found notes or topics: [cell] draws one, and near the end [loadMore] asks for the next page. */
@Composable
private fun ResultGrid(
    count: Int,
    isLoading: Boolean,
    hasMore: Boolean,
    loadMore: () -> Unit,
    cell: @Composable LazyStaggeredGridItemScope.(Int) -> Unit,
) {
    // Remembered here, so the scroll position survives recomposition but starts again when this
    // grid leaves composition, for example on a tab switch.
    val gridState = rememberLazyStaggeredGridState()
    // Built on each composition with the current flags and drawn as the last full-width item.
    val footer = PostListFooter(isLoading, hasMore)
    // rememberUpdatedState lets the long-running collector below read the newest hasMore, loading
    // flag and loadMore without restarting the effect.
    val hasMoreState = rememberUpdatedState(hasMore)
    val loadingState = rememberUpdatedState(isLoading)
    val loadMoreState = rememberUpdatedState(loadMore)
    // Keyed on gridState only, so the effect starts once for this grid and is cancelled when the
    // grid leaves composition.
    LaunchedEffect(gridState) {
        // snapshotFlow reruns this block when the layout info it reads changes, and emits only
        // when the boolean differs from its last value.
        snapshotFlow {
            // Example: 20 cells plus the footer give totalItemsCount 21, so the flag turns true
            // once the last visible index reaches 19. With no visible items the index is taken as
            // 0, so an empty grid whose only item is the footer (total 1) also counts as at the
            // end.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= gridState.layoutInfo.totalItemsCount - 2
        }.collect(TopicLoadMoreTrigger(hasMoreState, loadingState, loadMoreState))
    }
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        state = gridState,
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalItemSpacing = 8.dp,
    ) {
        // Cells take grid indices 0 until count, so cell(index) gets the list index directly; the
        // footer sits at index count.
        items(count) { index -> cell(index) }
        // FullLine makes the footer span both columns instead of sitting in one lane.
        item(span = StaggeredGridItemSpan.FullLine) { footer(this) }
    }
}

/**
 * The blogger tab uses a one-column list instead of the grid, with the same empty, error and
 * load-more rules as the other tabs.
 */
@Composable
private fun BloggerResults(state: StarZoneSearchUiState, viewModel: StarZoneSearchViewModel, onOpen: (Int) -> Unit) {
    if (state.bloggers.isEmpty() && !state.bloggersLoading) {
        SearchHint(state.bloggersError ?: "没有找到相关博主")
        return
    }
    val listState = rememberLazyListState()
    // The follow callback is captured once per remembered renderer and forwards the user id and
    // the current follow flag to toggleFollow.
    val renderer = remember(state.bloggers, onOpen) {
        SearchBloggerItemRenderer(state.bloggers, { userId, followed -> viewModel.toggleFollow(userId, followed) }, onOpen)
    }
    // Also rebuilt on each composition, so it always shows the current loading and hasMore flags.
    val footer = BloggerListFooter(state.bloggersLoading || state.bloggersLoadingMore, state.bloggersHasMore)
    val hasMore = rememberUpdatedState(state.bloggersHasMore)
    val loading = rememberUpdatedState(state.bloggersLoading || state.bloggersLoadingMore)
    val loadMore = rememberUpdatedState<() -> Unit>(viewModel::loadMoreBloggers)
    // Remembered once, derivedStateOf recomputes the end check from listState's layout and
    // notifies readers only when the boolean flips. It uses the same threshold as the grid: within
    // the last two items, footer included.
    val reachedEnd by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 2
        }
    }
    LaunchedEffect(listState) {
        // The trigger reads the updated states, so a new loading flag or callback does not restart
        // this collection.
        snapshotFlow { reachedEnd }.collect(BloggerLoadMoreTrigger(hasMore, loading, loadMore))
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        // Bloggers take list indices 0 until size, so the renderer gets the bloggers index as-is.
        items(state.bloggers.size) { index -> renderer(this, index) }
        item { footer(this) }
    }
}

/** A found note: cover, title and author; a tap opens it. */
@Composable
fun SearchPostItem(note: SearchNote, onClick: () -> Unit) {
    // clip comes before background and clickable, so the white fill and the press ripple both keep
    // the rounded corners.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color.White).clickable(onClick = onClick)) {
        // aspectRatio 0.75 is width over height, so a 160.dp wide cell gets a cover about 213.dp
        // tall. Crop fills that box and cuts off the overflow.
        AsyncImage(
            model = note.pictureUrl, contentDescription = note.noteTitle,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f).background(Color(0xFFF0F0F0)),
            contentScale = ContentScale.Crop,
        )
        // Falls back to the post body when there is no title; a null body becomes an empty string.
        Text(
            text = note.noteTitle ?: note.publishContent.orEmpty(),
            modifier = Modifier.padding(8.dp), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        // A null author name shows a fixed default label.
        Text(note.name ?: "用户", modifier = Modifier.padding(start = 8.dp, bottom = 8.dp), fontSize = 11.sp, color = Color.Gray)
    }
}

/** A found topic: name, description and counts; a tap opens it. */
@Composable
fun SearchTopicItem(post: ForumPost, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color.White)
            .clickable(onClick = onClick).padding(10.dp),
    ) {
        // topicName is preferred, then topicTitle; when both are null only the # shows.
        Text("#" + (post.topicName ?: post.topicTitle ?: ""), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // A null description leaves the row out completely instead of showing an empty line.
        post.topicDescribe?.let { Text(it, fontSize = 12.sp, color = Color.Gray, maxLines = 3, overflow = TextOverflow.Ellipsis) }
        Spacer(Modifier.height(6.dp))
        Text("${post.noteNum} 篇笔记", fontSize = 11.sp, color = Color.Gray)
    }
}

/** A found blogger with the follow button; [onFollow] gets the user id and whether followed now. */
@Composable
fun SearchBloggerItem(blogger: SearchBlogger, onFollow: (Int, Boolean) -> Unit, onClick: () -> Unit) {
    // A non-null userFansId marks a blogger the user follows.
    val followed = blogger.userFansId != null
    // The whole row opens the profile, and the follow button inside it takes its own taps.
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = blogger.headImgPath, contentDescription = null,
            modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.LightGray),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        Text(blogger.name ?: "用户", modifier = Modifier.weight(1f), fontSize = 15.sp)
        // followed comes from the blogger value passed in, so the label changes only when a new
        // blogger value reaches this item, not on the tap itself.
        OutlinedButton(onClick = { onFollow(blogger.userId, followed) }) {
            Text(if (followed) "已关注" else "关注", fontSize = 12.sp)
        }
    }
}
