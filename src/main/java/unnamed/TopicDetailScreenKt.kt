/*
 * Renders a topic detail page from a view model's UI state: a cover header with a follow toggle, a
 * strip of participant avatars, a sort switch, a paged list of note cards, and a floating button
 * to join the topic. TopicDetailScreen collects uiState and passes slices of it to
 * TopicDetailHeader, TopicParticipantsRow, TopicSectionHeader and TopicNotePostCard. User actions
 * go back to the view model or out through navigation callbacks. Two LaunchedEffects each consume
 * an incoming value and then call a clear or acknowledge callback. A snapshotFlow on the scroll
 * position requests the next page, and formatCount and formatRelativeTime turn raw numbers into
 * short labels.
 */
package unnamed

import com.renlavo.xer.R

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.NoteMedium
import com.renlavo.xer.data.model.TopicInfo
import com.renlavo.xer.data.model.TopicNotePost
import com.renlavo.xer.data.model.TopicRefUser
import com.renlavo.xer.feature.starzone.TopicDetailViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Full-screen fallback with a back button at the top-left and a centred message with a retry
 * button. onRetry and onBack go straight to the click handlers, and the view keeps no local state.
 */
@Composable
private fun ErrorStateView(msg: String, onRetry: () -> Unit, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding(), horizontalAlignment = Alignment.Start) {
        IconButton(onClick = onBack, modifier = Modifier.padding(4.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.Black)
        }
        // The inner column fills only the space below the back button, so the message block is
        // centred there and not in the whole screen.
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Default.Refresh, null, modifier = Modifier.size(64.dp), tint = ThemeColors.mutedColor())
            Spacer(modifier = Modifier.height(16.dp))
            Text(msg, fontSize = 14.sp, color = ThemeColors.textColor(), textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(24.dp))
            Button(
                onClick = onRetry,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primaryColor()),
            ) {
                Text("重新加载", color = Color.White)
            }
        }
    }
}

/**
 * Lays out up to nine thumbnails in a shape chosen by their count and opens ImagePreviewDialog at
 * the tapped position. selectedIndex is the only local state: a tap sets it, and the dialog's
 * dismiss callback resets it to null.
 */
@Composable
private fun PostImagesGrid(mediumList: List<NoteMedium>) {
    // Items past the ninth are dropped, so a post with 12 media shows the first 9, and the preview
    // can only page through those.
    val list = mediumList.take(9)
    val count = list.size
    val spacing = 4.dp
    // Media with no pictureUrl are left out here but are still drawn as grid cells, so this list
    // can be shorter than list. The tapped index is clamped against it below.
    val previewUrls = list.mapNotNull { it.pictureUrl }
    var selectedIndex by remember { mutableStateOf<Int?>(null) }

    Column(verticalArrangement = Arrangement.spacedBy(spacing), horizontalAlignment = Alignment.Start) {
        // Counts 1 to 4 get fixed layouts. A count of 0 and counts 5 to 9 fall to the generic
        // three-column branch.
        when (count) {
            // A single image is shown larger, at 70% width and 4:3, instead of as a square cell.
            1 -> AsyncImage(
                model = list.first().pictureUrl, contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.7f).aspectRatio(4f / 3f).clip(RoundedCornerShape(8.dp))
                    .background(Color.LightGray).clickable { selectedIndex = 0 },
                contentScale = ContentScale.Crop,
            )
            // Two or three images share one row with equal weights, so each cell is a square of
            // the same size.
            2 -> Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                list.forEachIndexed { index, item ->
                    AsyncImage(
                        model = item.pictureUrl, contentDescription = null,
                        modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(4.dp)).background(Color.LightGray).clickable { selectedIndex = index },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            3 -> Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                list.forEachIndexed { index, item ->
                    AsyncImage(
                        model = item.pictureUrl, contentDescription = null,
                        modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(4.dp)).background(Color.LightGray).clickable { selectedIndex = index },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // Four images form a 2×2 block instead of a row of three plus one.
            4 -> Column(verticalArrangement = Arrangement.spacedBy(spacing), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                    list.take(2).forEachIndexed { index, item ->
                        AsyncImage(
                            model = item.pictureUrl, contentDescription = null,
                            modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(4.dp)).background(Color.LightGray).clickable { selectedIndex = index },
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                    // The second row's local index restarts at 0, so 2 is added back to address
                    // the third and fourth images in the shared list.
                    list.drop(2).take(2).forEachIndexed { index, item ->
                        AsyncImage(
                            model = item.pictureUrl, contentDescription = null,
                            modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(4.dp)).background(Color.LightGray).clickable { selectedIndex = index + 2 },
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
            else -> {
                // Ceiling division by three: 5 images give (5+2)/3 = 2 rows, 9 give 3, and a count
                // of 0 gives 0 rows, so nothing is drawn.
                val rows = (count + 2) / 3
                for (row in 0 until rows) {
                    val start = row * 3
                    // Row r shows items 3r to 3r+2. For 7 images the third row holds only item 6.
                    val rowItems = list.drop(start).take(3)
                    Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                        rowItems.forEachIndexed { index, item ->
                            AsyncImage(
                                model = item.pictureUrl, contentDescription = null,
                                modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(4.dp)).background(Color.LightGray).clickable { selectedIndex = start + index },
                                contentScale = ContentScale.Crop,
                            )
                        }
                        // Pad an incomplete last row so cells keep the same width
                        if (rowItems.size < 3) {
                            // In that 7-image case the last row gets two weighted spacers, so the
                            // lone image stays one third wide and does not stretch across the row.
                            repeat(3 - rowItems.size) { Spacer(modifier = Modifier.weight(1f)) }
                        }
                    }
                    if (row < rows - 1) Spacer(modifier = Modifier.height(spacing))
                }
            }
        }
    }

    // The isNotEmpty check guards coerceIn, which would throw if every medium lacked a pictureUrl,
    // because the upper bound would then be -1.
    if (selectedIndex != null && previewUrls.isNotEmpty()) {
        ImagePreviewDialog(images = previewUrls, initialIndex = selectedIndex!!.coerceIn(0, previewUrls.size - 1)) {
            selectedIndex = null
        }
    }
}

/**
 * Cover banner with a 1.5:1 aspect ratio. It stacks three layers: a cover image or fallback
 * gradient, a 40% black scrim, and a column with back and share buttons, topic texts, the view
 * count and an interest toggle. info may be null, in which case every text falls back to an empty
 * string and the count to 0.
 */
@Composable
internal fun TopicDetailHeader(
    info: TopicInfo?,
    onBackClick: () -> Unit,
    isInterested: Boolean,
    isBusy: Boolean = false,
    onFollowClick: () -> Unit,
    onShareClick: () -> Unit = {},
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth().aspectRatio(1.5f)) {
        // Height is width / 1.5, so compact mode applies to widths under 375dp. A 360dp-wide
        // screen gives 240dp of height, which halves the spacings and limits title and description
        // to one line each.
        val isTiny = maxHeight < 250.dp
        val innerSpacing = if (isTiny) 4.dp else 8.dp
        val titleSectionSpacing = if (isTiny) 8.dp else 16.dp
        val titleLines = if (isTiny) 1 else 2
        val describeLines = if (isTiny) 1 else 2

        // A null or an empty cover URL both select the gradient, so AsyncImage is only given a
        // non-empty model.
        if (!info?.topicCityCover.isNullOrEmpty()) {
            AsyncImage(
                model = info?.topicCityCover, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(colors = listOf(Color(0xFFE8F4FC), Color(0xFFF5E6F0))),
                ),
            )
        }
        // Drawn after the image and before the text, so the scrim darkens only the background.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)))
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding(), horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White)
                }
                IconButton(onClick = onShareClick) { Icon(Icons.Default.Refresh, "分享", tint = Color.White) }
            }
            // weight(1f) gives this column the height left under the 56dp toolbar, and Bottom
            // arrangement pins the texts to the lower edge of the banner.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = innerSpacing).weight(1f),
                verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start,
            ) {
                Text("# ${info?.topicName ?: ""}", fontSize = 22.sp, color = Color.White, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(innerSpacing))
                Text(
                    info?.topicTitle ?: "",
                    fontSize = 14.sp,
                    color = Color.White.copy(alpha = 0.9f),
                    maxLines = titleLines,
                    overflow = TextOverflow.Ellipsis,
                )
                if (!info?.topicDescribe.isNullOrEmpty()) {
                    Spacer(modifier = Modifier.height(innerSpacing))
                    Text(
                        info?.topicDescribe ?: "",
                        fontSize = 13.sp,
                        color = Color.White.copy(alpha = 0.8f),
                        lineHeight = 20.sp,
                        maxLines = describeLines,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(modifier = Modifier.height(titleSectionSpacing))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // formatCount shortens the number, so 12345 views show as 1.2万.
                    Text(
                        "${formatCount(info?.browseNum ?: 0)} 浏览",
                        fontSize = 13.sp,
                        color = Color.White.copy(alpha = 0.8f),
                    )
                    // While isBusy is true the click is disabled and a spinner replaces the icon,
                    // so further taps send nothing until the caller clears isBusy.
                    Row(
                        modifier = Modifier.clip(RoundedCornerShape(16.dp))
                            .clickable(enabled = !isBusy) { onFollowClick() }
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (isBusy) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Image(
                                painter = painterResource(if (isInterested) R.drawable.ic_topic_interested else R.drawable.ic_topic_uninterested),
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("感兴趣", fontSize = 13.sp, color = Color.White)
                    }
                }
            }
        }
    }
}

/**
 * Entry point for the topic page. viewModel defaults to a Hilt-provided TopicDetailViewModel, and
 * the navigation callbacks default to no-ops. A non-null shouldRefreshCommentNoteId bumps that
 * post's comment count, and the bump is acknowledged through onCommentCountRefreshed so the caller
 * can reset the id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicDetailScreen(
    topicId: String,
    onBackClick: () -> Unit,
    onUserHomeClick: (userId: Int, typeUserId: Int) -> Unit = { _, _ -> },
    onBannerClick: (Int) -> Unit = {},
    onNoteClick: (noteId: Int) -> Unit = {},
    onJoinTopicClick: (String, String) -> Unit = { _, _ -> },
    shouldRefreshCommentNoteId: Int? = null,
    onCommentCountRefreshed: () -> Unit = {},
    viewModel: TopicDetailViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Keyed on the message, so the effect runs again for each new non-null message. Clearing it
    // afterwards returns the key to null, so an identical message arriving later still changes the
    // key and shows again.
    LaunchedEffect(uiState.toastMessage) {
        uiState.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }
    // The increment runs before onCommentCountRefreshed, so the caller is told only after the view
    // model has received the bump.
    LaunchedEffect(shouldRefreshCommentNoteId) {
        shouldRefreshCommentNoteId?.let {
            viewModel.increasePostCommentCount(it)
            onCommentCountRefreshed()
        }
    }

    // rememberUpdatedState lets the long-running collector below read the latest paging flags
    // without restarting the effect whenever they change.
    val currentHasMore by rememberUpdatedState(uiState.hasMore)
    val currentIsLoadingMore by rememberUpdatedState(uiState.isLoadingMore)
    val postsSize = uiState.posts.size

    // Restarting on postsSize rebuilds the flow after each page arrives. A scroll position that
    // already reported true can then report true again against the new size, even though the flow
    // only emits when its value changes.
    LaunchedEffect(listState, postsSize) {
        // Emits true once the last visible item index reaches the post count
        snapshotFlow {
            // These are LazyColumn positions, which count the four items above the posts. With 10
            // posts the value reaches 10 when position 10, the seventh post, becomes visible. An
            // empty layout gives 0.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            uiState.posts.isNotEmpty() && lastVisible >= uiState.posts.size
        }.collect { needLoadMore ->
            if (needLoadMore && currentHasMore && !currentIsLoadingMore) {
                viewModel.loadMore()
            }
        }
    }

    Scaffold(containerColor = Color.White) { _ ->
        if (uiState.error != null && uiState.topic == null && uiState.posts.isEmpty() && !uiState.isLoading) {
            // The error view replaces everything only when a failure left no topic and no posts
            // and no load is running. In every other case the list stays on screen.
            ErrorStateView(uiState.error ?: "加载失败", onRetry = { viewModel.retry() }, onBack = onBackClick)
            // Returning here skips the refresh box and the join button below.
            return@Scaffold
        }

        // Pull-to-refresh calls viewModel.refresh, and the indicator follows uiState.isRefreshing
        // instead of a local flag.
        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Positions are fixed: header 0, white spacer 1, participants 2, sort header 3, then
            // the posts, then a trailing spacer. The load-more check above compares against these
            // positions. The 100dp bottom padding keeps the last card clear of the floating join
            // button.
            LazyColumn(
                state = listState, modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 100.dp),
            ) {
                item {
                    // isBusy comes from isFollowPending, so the follow control stays disabled
                    // while a toggle is pending.
                    TopicDetailHeader(
                        info = uiState.topic, onBackClick = onBackClick,
                        isInterested = uiState.isFollowing, isBusy = uiState.isFollowPending,
                        onFollowClick = { viewModel.toggleFollowTopic() },
                        onShareClick = {
                            val shareText = "这个话题太有趣了，快来参与讨论吧！"
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                // ACTION_SEND with text/plain and a fixed sentence. createChooser
                                // makes the system show an app picker on each share.
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, shareText)
                            }
                            context.startActivity(Intent.createChooser(intent, "分享话题"))
                        },
                    )
                }
                item { Box(modifier = Modifier.fillMaxWidth().height(50.dp).background(Color.White)) }
                item {
                    TopicParticipantsRow(
                        list = uiState.topicRef,
                        onItemClick = { index -> uiState.topicRef.getOrNull(index)?.userId?.let { onUserHomeClick(it, 0) } },
                    )
                }
                item {
                    // Sort type 0 is the hottest tab and 1 the newest tab in TopicSectionHeader.
                    TopicSectionHeader(selected = uiState.sortType) { type -> viewModel.changeSortType(type) }
                }
                // Keys are noteId, so every post needs a distinct noteId, because LazyColumn
                // rejects duplicate keys.
                items(
                    count = uiState.posts.size,
                    key = { index -> uiState.posts[index].noteId },
                ) { index ->
                    val post = uiState.posts[index]
                    // The author handler ignores the userId string the card passes up and uses
                    // post.userId directly, mapping followed to 1 and not followed to 2. Both the
                    // card body and the comment button open the same note.
                    TopicNotePostCard(
                        post = post, onClick = { onNoteClick(post.noteId) },
                        onUserClick = { userId, isFollow ->
                            post.userId?.let { onUserHomeClick(it, if (isFollow) 1 else 2) }
                        },
                        onLikeClick = { noteId, isLiked -> viewModel.toggleLikePost(noteId, isLiked) },
                        onNoteClick = { onNoteClick(post.noteId) },
                    )
                }
                item { Spacer(Modifier.height(20.dp)) }
            }
        }

        // Shown whenever the topic has loaded or no error is set, which includes the initial
        // loading state.
        if (uiState.error == null || uiState.topic != null) {
            Box(
                modifier = Modifier.fillMaxSize().padding(bottom = 24.dp, end = 16.dp),
                contentAlignment = Alignment.BottomEnd,
            ) {
                // Prefers topicName, then topicTitle, then an empty string. The result is sent
                // with the id to onJoinTopicClick.
                val topicTitle = uiState.topic?.topicName ?: uiState.topic?.topicTitle ?: ""

                Row(
                    modifier = Modifier.clip(RoundedCornerShape(17.dp))
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFFFF5272),
                                    Color(0xFFFA385C),
                                ),
                            ),
                        )
                        .clickable { onJoinTopicClick(topicId, topicTitle) }
                        .padding(horizontal = 16.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Image(painter = painterResource(R.drawable.ic_join_topic), contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("参与该话题", fontSize = 13.sp, color = Color.White)
                }
            }
        }
    }
}

/**
 * One post in the list: an author row with a follow badge, an optional title and body, media shown
 * as an image grid or a single video cover, and comment and like counters. The card holds no
 * state, and taps are forwarded with values read from post at composition.
 */
@Composable
internal fun TopicNotePostCard(post: TopicNotePost, onClick: () -> Unit, onUserClick: (String, Boolean) -> Unit = { _, _ -> }, onLikeClick: (Int, Boolean) -> Unit = { _, _ -> }, onNoteClick: (Int) -> Unit = {}) {
    // A post counts as followed when follow is 1 or fans is positive, with a null fans treated as
    // 0. This one flag drives the badge text, its border colour and the value sent to onUserClick.
    val followFlag = post.follow == 1 || (post.fans ?: 0) > 0
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(model = post.headImgPath, contentDescription = null,
                modifier = Modifier.size(46.dp).clip(CircleShape).background(Color.LightGray),
                placeholder = painterResource(R.drawable.ic_default_avatar), error = painterResource(R.drawable.ic_default_avatar),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(post.name ?: "", fontSize = 14.sp, color = ThemeColors.titleColor(), fontWeight = FontWeight.Medium)
                // No time text is drawn when createTime is null.
                post.createTime?.let {
                    Text(formatRelativeTime(it), fontSize = 12.sp, color = ThemeColors.mutedColor())
                }
            }
            Box(
                modifier = Modifier.height(22.dp).clip(RoundedCornerShape(12.dp))
                    .border(0.5.dp, if (followFlag) Color(0xFFCCCCCC) else Color(0xFFFB4164), RoundedCornerShape(12.dp))
                    .clickable { post.userId?.let { onUserClick(it.toString(), followFlag) } }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (followFlag) "已关注" else "关注", fontSize = 14.sp,
                    color = if (followFlag) ThemeColors.mutedColor() else Color(0xFFFB4164),
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        if (!post.noteTitle.isNullOrEmpty()) {
            Text(post.noteTitle ?: "", fontSize = 16.sp, color = ThemeColors.titleColor(), fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(8.dp))
        }
        if (!post.publishContent.isNullOrEmpty()) {
            Text(post.publishContent ?: "", fontSize = 14.sp, color = ThemeColors.textColor(), lineHeight = 22.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(12.dp))
        }

        val list = post.noteMediumList
        if (!list.isNullOrEmpty()) {
            // publishType 2 is drawn as a video cover. Every other value, including null, goes to
            // the image grid.
            if (post.publishType != 2) {
                PostImagesGrid(mediumList = list)
            } else {
                list.firstOrNull()?.let { item ->
                    val cover = item.pictureUrl ?: item.videoUrl
                    Box(modifier = Modifier) {
                        AsyncImage(model = cover, contentDescription = null,
                            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)).background(Color.LightGray),
                            contentScale = ContentScale.Crop)
                        Icon(Icons.Filled.PlayArrow, "视频",
                            tint = Color.White,
                            modifier = Modifier.align(Alignment.Center).size(48.dp)
                                .background(Color.Black.copy(alpha = 0.4f), CircleShape).padding(8.dp))
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier.clickable { onNoteClick(post.noteId) }, verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(R.drawable.ic_comment), contentDescription = "评论",
                    modifier = Modifier.size(20.dp))
                Spacer(modifier = Modifier.width(4.dp))
                Text(post.commentCount.toString(), fontSize = 13.sp, color = ThemeColors.textColor())
            }
            Spacer(modifier = Modifier.width(24.dp))
            // collectFlag sets the icon, and the like callback receives this current state, not
            // the toggled one.
            val collectFlag = post.collect == 1
            Row(modifier = Modifier.clickable { onLikeClick(post.noteId, collectFlag) }, verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(if (collectFlag) R.drawable.ic_like_selected else R.drawable.ic_like),
                    contentDescription = "点赞", modifier = Modifier.size(20.dp))
                Spacer(modifier = Modifier.width(4.dp))
                // A null count shows as 0.
                Text((post.numberOfCollect ?: 0).toString(), fontSize = 13.sp, color = ThemeColors.textColor())
            }
        }
    }
}

/**
 * Horizontal strip of participant avatars. It returns before composing anything for an empty list,
 * so no padding is left behind.
 */
@Composable
internal fun TopicParticipantsRow(list: List<TopicRefUser>, onItemClick: (index: Int) -> Unit = {}) {
    if (list.isEmpty()) return
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(
            count = list.size, key = { idx -> list[idx].userId ?: "idx_$idx" },
        ) { idx ->
            val user = list[idx]
            Column(modifier = Modifier.clickable { onItemClick(idx) }, horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(model = user.headImgPath, contentDescription = user.name,
                    modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.LightGray),
                    placeholder = painterResource(R.drawable.ic_default_avatar), error = painterResource(R.drawable.ic_default_avatar),
                    contentScale = ContentScale.Crop)
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = user.name.orEmpty(),
                    fontSize = 11.sp, color = ThemeColors.mutedColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Two-tab sort switch: 0 is the hottest tab and 1 the newest, and the selected tab is bold in the
 * primary colour. Any other value leaves both tabs unselected.
 */
@Composable
internal fun TopicSectionHeader(selected: Int, onSortClick: (Int) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 12.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Ta们都在聊", fontSize = 16.sp, color = ThemeColors.titleColor(), fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            Text("最热", modifier = Modifier.clickable { onSortClick(0) }, fontSize = 14.sp,
                color = if (selected == 0) ThemeColors.primaryColor() else ThemeColors.mutedColor(),
                fontWeight = if (selected == 0) FontWeight.Bold else FontWeight.Normal)
            Text("最新", modifier = Modifier.clickable { onSortClick(1) }, fontSize = 14.sp,
                color = if (selected == 1) ThemeColors.primaryColor() else ThemeColors.mutedColor(),
                fontWeight = if (selected == 1) FontWeight.Bold else FontWeight.Normal)
        }
    }
}

/**
 * Shortens counts: 12345 becomes 1.2万, 1500 becomes 1.5k, and 999 stays 999. format rounds to one
 * decimal, so 9999 shows as 10.0k. Negative counts fall through to toString.
 */
private fun formatCount(count: Int): String = when {
    count >= 10000 -> "%.1f万".format(count / 10000f)
    count >= 1000 -> "%.1fk".format(count / 1000f)
    else -> count.toString()
}

/**
 * Turns a timestamp into a label: just now, then minutes, hours, or days up to a week, then a
 * calendar date.
 */
private fun formatRelativeTime(timestamp: Long): String {
    // Values below 1e10 are taken as seconds and converted to milliseconds
    val ms = if (timestamp < 10000000000L) timestamp * 1000 else timestamp
    // A timestamp in the future makes diff negative, which falls into the first branch.
    val diff = System.currentTimeMillis() - ms
    return when {
        diff < 60 * 1000 -> "刚刚"
        // Integer division truncates, so a diff of 119 seconds shows as 1分钟前.
        diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
        diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
        // The thresholds are Int products. The largest, 604,800,000 for one week, still fits in an
        // Int before it is compared with the Long diff.
        diff < 7 * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
        else -> {
            val date = java.util.Date(ms)
            val now = java.util.Date()
            val fmt = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
            val yearFmt = SimpleDateFormat("yyyy", Locale.getDefault())
            // Dates in the current year leave out the year. Older dates show year, month and day.
            if (yearFmt.format(now) == yearFmt.format(date)) {
                SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date)
            } else { fmt.format(date) }
        }
    }
}
