/*
 * Shows two tabs over one lazy list: the bloggers the user follows, with a search field and a
 * per-row follow button, and the notes of followed users. The screen renders AllFollowsViewModel's
 * uiState, and a tab index held in composition picks which half of that state drives the error
 * view and the rows. One LazyListState serves both tabs, and a snapshotFlow on its layout asks the
 * view model for the next page of the current tab near the list's end. An error replaces the list
 * only when that tab's list is empty and not loading.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.renlavo.xer.feature.starzone.AllFollowsViewModel
import com.renlavo.xer.feature.starzone.FollowUserNoteFeedItem

/**
 * All follows: the bloggers the user follows (searchable, unfollow in place) and the notes of
 * followed users, each list loading its next page at its end.
 */
@Composable
fun AllFollowsScreen(
    onBack: () -> Unit,
    viewModel: AllFollowsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    var tab by remember { mutableIntStateOf(0) }
    val composables = AllFollowsComposables.instance
    val listState = rememberLazyListState()
    // The paging effect is keyed only on listState and never restarts, so it reads the tab through
    // this updated state rather than the value captured at launch.
    val currentTab by rememberUpdatedState(tab)

    LaunchedEffect(listState) {
        snapshotFlow {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 20 items (19 bloggers plus the footer) and index 18 visible, 18 >= 18 is true.
            // An empty list gives 0 >= -2, so it also counts as at the end.
            last >= listState.layoutInfo.totalItemsCount - 2
        }.collect { atEnd ->
            if (atEnd) {
                // snapshotFlow emits only when the boolean changes, so a page is requested on
                // reaching the end, not on every scroll frame. Switching tabs while it stays true
                // does not request a page for the new tab.
                if (currentTab == 0) viewModel.loadMoreBloggers() else viewModel.loadMoreNotes()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = composables.backIconLambda)
            Box(modifier = Modifier.weight(1f)) { composables.allFollowsTitleLambda() }
            composables.topBarSpacerLambda(this)
        }
        TabRow(selectedTabIndex = tab, containerColor = Color.White) {
            // The count comes from bloggersTotal, not from the number of rows loaded so far.
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("博主 ${state.bloggersTotal}") })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("动态") })
        }
        if (tab == 0) {
            // Every keystroke updates the query, but the search runs only on the keyboard's search
            // action.
            TextField(
                value = state.query,
                onValueChange = viewModel::updateSearchQuery,
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                singleLine = true,
                placeholder = composables.searchHintLambda,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchBloggers() }),
            )
        }
        val error = if (tab == 0) state.bloggersError else state.notesError
        // "Empty" means there are no items and the first load is not running. A running load-more
        // is not checked.
        val empty = if (tab == 0) state.bloggers.isEmpty() && !state.loadingBloggers else state.notes.isEmpty() && !state.loadingNotes
        if (error != null && empty) {
            Column(modifier = Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(error, color = Color.Gray)
                Button(onClick = { if (tab == 0) viewModel.refreshBloggers() else viewModel.refreshNotes() }, content = composables.retryButtonLambda)
            }
            // Leaving the Column here drops the list, so the error text and retry button fill the
            // space under the tabs.
            return@Column
        }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            if (tab == 0) {
                items(state.bloggers.size) { index ->
                    val blogger = state.bloggers[index]
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AsyncImage(
                            model = blogger.headImgPath, contentDescription = null,
                            modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.LightGray),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(blogger.name ?: "用户", modifier = Modifier.weight(1f), fontSize = 15.sp)
                        // Passes the blogger's id as a string, with true as the second argument.
                        // Rows whose userId is null do nothing when tapped.
                        OutlinedButton(
                            onClick = { blogger.userId?.let { viewModel.toggleFollow(it.toString(), true) } },
                            content = composables.followedLabelLambda,
                        )
                    }
                }
                // The footer is told that loading is under way during both the first load and a
                // load-more, along with whether more pages remain.
                item { BloggerListFooter(state.loadingBloggers || state.loadingMoreBloggers, state.hasMoreBloggers)(this) }
            } else {
                items(state.notes.size) { index ->
                    val note = state.notes[index]
                    FollowUserNoteFeedItem(note = note, onOpen = {}, onCollect = {}, onReply = {})
                }
                item {
                    Box(Modifier.fillMaxWidth().clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
                        // The end label appears only once there are no more pages and at least one
                        // note exists, so an empty tab shows nothing here.
                        if (!state.hasMoreNotes && state.notes.isNotEmpty()) StarZoneComposables.endOfListLabelLambda(this@item)
                    }
                }
            }
        }
    }
}
