/*
 * Runs the topic picker on TopicSelectionViewModel: every action is sent through onEvent, and the
 * screen redraws from uiState. The query text lives in local state beside the view model's own
 * searchQuery. Typing switches the view model into search mode, and clearing the query switches it
 * back. In search mode a grid lists the results, topped by a create item when no result's
 * normalized name equals the typed one. Otherwise a sortable grid lists hotTopics. Selections
 * accumulate in state.selectedTopics, and "完成" hands them back as a list.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.SelectedTopic

/**
 * Topic selection: the topic list (hot / latest), a keyword search with "create topic" for a name
 * no result matches, and the selected topics, handed back through onTopicsSelected.
 */
@Composable
fun TopicSelectionScreen(
    onNavigateBack: () -> Unit,
    onTopicsSelected: (List<SelectedTopic>) -> Unit,
    viewModel: TopicSelectionViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its value, because SearchGridItemContent receives
    // uiState and can read later snapshots.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val context = LocalContext.current
    // The field's text is held here with plain remember, separate from the view model's
    // searchQuery. The two are kept in step only by the events sent from onValueChange and the
    // cancel tap.
    val query = remember { mutableStateOf("") }

    // Effects are collected once for as long as the screen is composed. Each one is handed to
    // ResultToastCollector with the current context.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(ResultToastCollector(context))
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            Text("选择话题", fontSize = 17.sp, color = Color.Black, modifier = Modifier.weight(1f))
            // Done converts the selected Set to a list in the set's iteration order and passes it
            // back. Leaving with the back arrow hands nothing back.
            Text(
                text = "完成",
                color = Color(0xFFFF2442),
                fontSize = 15.sp,
                modifier = Modifier
                    .clickable { onTopicsSelected(state.selectedTopics.toList()) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }

        // Search field: typing searches, clearing the text leaves search mode.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFFF5F5F5))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every change is sent to the view model. Blank text, including spaces only, sends
            // ClearSearch and leaves search mode. Any other text sends Search, so a search is
            // requested on each keystroke.
            BasicTextField(
                value = query.value,
                onValueChange = { text ->
                    query.value = text
                    if (text.isBlank()) viewModel.onEvent(TopicSelectionEvent.ClearSearch)
                    else viewModel.onEvent(TopicSelectionEvent.Search(text))
                },
                singleLine = true,
                textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.onEvent(TopicSelectionEvent.Search(query.value)) }),
                decorationBox = { innerTextField -> SearchFieldDecoration(query)(innerTextField) },
                modifier = Modifier.weight(1f),
            )
            // Cancel appears whenever the text is non-empty, even for spaces only, and clears both
            // the local text and the search.
            if (query.value.isNotEmpty()) {
                Text(
                    text = "取消",
                    fontSize = 14.sp,
                    color = Color.Gray,
                    modifier = Modifier.clickable {
                        query.value = ""
                        viewModel.onEvent(TopicSelectionEvent.ClearSearch)
                    },
                )
            }
        }

        // Selected topics; a tap removes one.
        if (state.selectedTopics.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a chip removes the topic by its name, not by an id.
                state.selectedTopics.forEach { topic ->
                    Text(
                        text = "#${topic.name} ×",
                        fontSize = 13.sp,
                        color = Color(0xFFFF2442),
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0x1AFF2442))
                            .clickable { viewModel.onEvent(TopicSelectionEvent.RemoveSelection(topic.name)) }
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    )
                }
            }
        }

        // The sort tabs are hidden in search mode. Type 0 and type 1 are compared with
        // state.sortType to choose the highlight.
        if (!state.isSearchMode) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                listOf(0 to "最热", 1 to "最新").forEach { (type, label) ->
                    Text(
                        text = label,
                        fontSize = 14.sp,
                        color = if (state.sortType == type) Color.Black else Color.Gray,
                        modifier = Modifier.clickable { viewModel.onEvent(TopicSelectionEvent.ChangeSortType(type)) },
                    )
                }
            }
        }

        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (state.isSearchMode) {
                val results = state.searchResults
                // Normalization trims, drops one leading "#", and trims again. For example "
                // #travel " becomes "travel", and "##a" keeps one "#" and becomes "#a".
                val typed = state.searchQuery.trim().removePrefix("#").trim()
                // Result names get the same normalization, so "#travel" counts as an exact match
                // for "travel". A null topicName never matches.
                val exactMatch = results.any { it.topicName?.trim()?.removePrefix("#")?.trim() == typed }
                LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                    // The create item needs a non-empty normalized name, no exact match and a
                    // finished search, so it does not flash while results load. It spans both
                    // columns as the first row and creates the normalized name, not the raw text.
                    if (typed.isNotEmpty() && !exactMatch && !state.isSearching) {
                        val createItem = SearchResultCreateItem(typed) { name -> viewModel.onEvent(TopicSelectionEvent.CreateTopic(name)) }
                        item(span = { GridItemSpan(maxLineSpan) }) { with(createItem) { invoke() } }
                    }
                    // Items are keyed "search_" plus topicId. Lazy grids reject duplicate keys, so
                    // results must not repeat a topicId.
                    val searchContent = SearchGridItemContent(results, viewModel, uiState)
                    items(
                        count = results.size,
                        key = SearchIndexedItemMapper({ post: ForumPost -> "search_${post.topicId}" }, results),
                        contentType = NullReturnSearchFunction,
                    ) { index -> with(searchContent) { invoke(index) } }
                }
            } else {
                val topics = state.hotTopics
                // Highlighting goes by name: a card is shown as selected when its name is in this
                // set.
                val selectedNames = state.selectedTopics.map { it.name }.toSet()
                val gridContent = TopicGridItemContent(
                    topics = topics,
                    onTopicSelected = { name, id -> viewModel.onEvent(TopicSelectionEvent.ToggleSelection(name, id)) },
                    selectedTopics = selectedNames,
                )
                LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                    items(
                        count = topics.size,
                        key = IndexedItemMapper({ post: ForumPost -> "topic_${post.topicId}" }, topics),
                        contentType = NullReturnFunction,
                    ) { index -> with(gridContent) { invoke(index) } }
                }
            }
            // A single spinner covers loading, searching and creating alike, and it is centred
            // over whichever grid is shown.
            if (state.isLoading || state.isSearching || state.isCreatingTopic) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFFFF2442))
            }
        }
    }
}

/**
 * One topic card of the grid: its name and note count, highlighted when selected.
 */
@Composable
internal fun showTopicCard(
    topic: ForumPost,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) Color(0x1AFF2442) else Color(0xFFF7F7F7))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // The name gets the same trim and "#" stripping as the search before exactly one "#" is
        // prefixed. A null name shows as "#" alone.
        Text(
            text = "#${topic.topicName?.trim()?.removePrefix("#")?.trim().orEmpty()}",
            fontSize = 14.sp,
            color = if (isSelected) Color(0xFFFF2442) else Color.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = "${topic.noteNum}篇笔记",
            fontSize = 12.sp,
            color = Color.Gray,
        )
    }
}
