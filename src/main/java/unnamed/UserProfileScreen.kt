/*
 * Shows another user's profile from UserProfileViewModel's uiState. Below a back button, it shows
 * either a retry screen, when loading failed and no user data exists, or a two-column grid. The
 * grid's first full-width item is the header, then come the note cards and a full-width status
 * footer. Scrolling near the grid's end calls loadUserNotes. The header's follow button calls
 * toggleFollow, and the retry button calls refresh.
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.feature.starzone.UserProfileViewModel

/**
 * Another user's page: avatar, name, counts, interests, the follow button, and their notes in a
 * two-column grid that loads the next page at its end. The user id reaches the view model through
 * the route's arguments.
 */
@Composable
fun UserProfileScreen(
    userId: Int,
    onBack: () -> Unit,
    onNavigateToNoteDetail: (Int, Int) -> Unit,
    viewModel: UserProfileViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val gridState = rememberLazyGridState()

    // Started once per grid state. snapshotFlow emits only when the at-end flag flips, so there is
    // one call per arrival at the end, not one per scroll frame.
    LaunchedEffect(gridState) {
        snapshotFlow {
            // Example: the header, 10 notes and the footer give 12 items, so the flag turns true
            // when the last visible index reaches 10, the tenth note.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // state is read through its delegate when a value arrives, so this check sees the
            // current notes. With no notes, reaching the end, which happens at once with only the
            // header and footer, starts no load from here.
            last >= gridState.layoutInfo.totalItemsCount - 2
        }.collect { atEnd -> if (atEnd && state.notes.isNotEmpty()) viewModel.loadUserNotes() }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = UserProfileComposables.secondaryBackIconLambda)
        }
        // The error screen replaces the page only when there is no user data; an error after the
        // user has loaded leaves the grid in place.
        if (state.errorMessage != null && state.userMap == null) {
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Text(state.errorMessage.orEmpty(), color = Color.Gray)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { viewModel.refresh() }, content = UserProfileComposables.retryButtonLambda)
            }
            // Leaves the Column's content lambda, so the grid below is not composed this time.
            return@Column
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            state = gridState,
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // GridItemSpan(2) takes both columns of the fixed two-column grid, so the header fills
            // a row of its own.
            item(span = { GridItemSpan(2) }) { ProfileHeader(state, onFollow = { viewModel.toggleFollow() }) }
            // Note i sits at grid index i + 1, after the header.
            items(state.notes.size) { index ->
                val note = state.notes[index]
                // A note with a null noteId does nothing on tap; a missing publishType is sent as
                // 0.
                ProfileNoteCard(note) { note.noteId?.let { onNavigateToNoteDetail(it, note.publishType ?: 0) } }
            }
            item(span = { GridItemSpan(2) }) {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    // Order decides the case. Any loading shows the spinner, even with no notes.
                    // The empty text comes next, and the end mark shows only with notes present
                    // and isEndReached set. Otherwise the footer is blank.
                    when {
                        state.isLoadingNotes || state.isLoading -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        state.notes.isEmpty() -> Text("还没有笔记", color = Color.Gray, fontSize = 13.sp)
                        state.isEndReached -> Text("— 已经到底啦 —", color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileHeader(state: UserProfileState, onFollow: () -> Unit) {
    // userMap can be null before the user loads; each field below then falls back to a default
    // name, no bio and zero counts.
    val user = state.userMap
    Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = user?.headImgPath, contentDescription = user?.name,
                modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.LightGray),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(user?.name ?: "用户", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                user?.userMessage?.let { Text(it, fontSize = 12.sp, color = Color.Gray, maxLines = 2, overflow = TextOverflow.Ellipsis) }
            }
            // Hidden on the user's own page, and disabled while a follow request is pending so a
            // second tap cannot start another.
            if (!state.isCurrentUser) {
                OutlinedButton(onClick = onFollow, enabled = !state.isFollowLoading) {
                    Text(if (state.isFollowing) "已关注" else "关注")
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            Text("${user?.noteNumber ?: 0} 笔记", fontSize = 13.sp)
            Text("${user?.userFansNum ?: 0} 粉丝", fontSize = 13.sp)
            Text("${user?.userLikesNum ?: 0} 获赞", fontSize = 13.sp)
        }
        if (state.userInterests.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Interests with a null name are dropped, and the rest are joined with two spaces: a
            // and b become "#a  #b".
            Text(state.userInterests.mapNotNull { it.interestName }.joinToString("  ") { "#$it" }, fontSize = 12.sp, color = Color(0xFFFB4164))
        }
    }
}

@Composable
private fun ProfileNoteCard(note: FollowUserNote, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFFF7F7F7)).clickable(onClick = onClick)) {
        // The cover falls back to the first media item's picture; when both are missing, the grey
        // background shows.
        AsyncImage(
            model = note.pictureUrl ?: note.noteMediumList?.firstOrNull()?.pictureUrl,
            contentDescription = note.noteTitle,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f).background(Color(0xFFEDEDED)),
            contentScale = ContentScale.Crop,
        )
        // The title falls back to the note body, and a null body shows as an empty string.
        Text(
            note.noteTitle ?: note.publishContent.orEmpty(),
            modifier = Modifier.padding(8.dp), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}
