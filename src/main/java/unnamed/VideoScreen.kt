/*
 * Renders the home feed: a horizontal pager over feed tabs in which only the settled, selected tab
 * composes a TabFeed, and each TabFeed is a vertical pager whose VideoPage items borrow players
 * from the view model's player pool. VideoScreen owns the UI state shared across pages (the
 * current video, the speed gesture and lock, sheet visibility, values returned from fullscreen)
 * and passes it down as mutable holders. Pages report back through VideoEvent calls and the
 * currentVideo holder. Results from other destinations arrive through this entry's
 * SavedStateHandle; each key is consumed once and then reset.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.navigation.NavBackStackEntry
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.Comment
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.feature.video.AdjacentItemsCollector
import com.renlavo.xer.feature.video.AnimateToPageAction
import com.renlavo.xer.feature.video.AudioNoisyReceiver
import com.renlavo.xer.feature.video.DoubleTapLikeAnimation
import com.renlavo.xer.feature.video.LifecycleObserverDisposable
import com.renlavo.xer.feature.video.NearEndIndexCollector
import com.renlavo.xer.feature.video.PlayerListenerDisposable
import com.renlavo.xer.feature.video.ReceiverDisposable
import com.renlavo.xer.feature.video.SeekEmitter
import com.renlavo.xer.feature.video.ShareEventCollector
import com.renlavo.xer.feature.video.ShareSheetContent
import com.renlavo.xer.feature.video.SwipeEdgeCollector
import com.renlavo.xer.feature.video.TabItemContent
import com.renlavo.xer.feature.video.VideoEffect
import com.renlavo.xer.feature.video.VideoEvent
import com.renlavo.xer.feature.video.VideoPlayerListener
import com.renlavo.xer.feature.video.VideoViewModel
import com.renlavo.xer.feature.video.PlayerDisposable as PooledPlayerDisposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The HOME tab's feed ("home/feed"): a pager of feed tabs (TabConfigs), each a vertical pager of
 * videos played from the shared PlayerPool, with the like/comment/collect/share column, the
 * comment sheet, the share sheet, the speed gestures and panel, and the results the fullscreen
 * player and the video editor write back into this entry's saved state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoScreen(
    backStackEntry: NavBackStackEntry,
    onLogin: () -> Unit,
    onNavigateToStarZoneSearch: () -> Unit,
    openFullscreenVideo: (VideoInfo, Long, Boolean) -> Unit,
    onNavigateToUserProfile: (String) -> Unit,
    onOpenTopicDetail: (String) -> Unit,
    onOpenLocationView: (String, String, Double, Double) -> Unit,
    enableVoiceAssistant: (Boolean) -> Unit,
    onEditVideo: (VideoInfo) -> Unit,
    viewModel: VideoViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val onEvent: (VideoEvent) -> Unit = viewModel::onEvent
    val tabs = TabConfigs.tabs()
    // initialPage is read only when the pager state is first created; after that, tab changes flow
    // from the pager to the view model through the settledPage collector below.
    val tabPagerState = rememberPagerState(initialPage = state.selectedTab) { tabs.size }

    // The video on screen in the selected tab, as its page reports it.
    val currentVideo = remember { mutableStateOf<VideoInfo?>(null) }
    // Sheet flags live in composition rather than in the view model, so they reset when this
    // screen leaves composition.
    var showComments by remember { mutableStateOf(false) }
    // shareTarget also serves as the share sheet's visibility: a non-null value shows the sheet
    // for that video.
    var shareTarget by remember { mutableStateOf<VideoInfo?>(null) }
    // Likewise, a non-null detailVideo opens the detail bottom sheet for that video.
    var detailVideo by remember { mutableStateOf<VideoInfo?>(null) }
    // What the fullscreen player hands back for the current video.
    val resumePositionMs = remember { mutableStateOf<Long?>(null) }
    // Both hold a value only until the current VideoPage applies it and sets the holder back to
    // null.
    val resumePaused = remember { mutableStateOf<Boolean?>(null) }

    // Speed: long press on the left quarter (SpeedDragHandler), lock by a swipe right, or the panel.
    val speedOptions = remember { FloatFormatter.speedOptions() }
    val isSpeedLocked = remember { mutableStateOf(false) }
    val isLongPressing = remember { mutableStateOf(false) }
    // Where the current press began, kept for SpeedDragHandler to measure the drag from.
    val speedDragStartX = remember { mutableFloatStateOf(0f) }
    val speedDragStartY = remember { mutableFloatStateOf(0f) }
    // Index 1 of speedOptions is the starting selection; the reads in this file clamp it with
    // coerceIn, so an out-of-range index cannot throw here.
    val currentSpeedIndex = remember { mutableIntStateOf(1) }
    val initialSpeedIndex = remember { mutableIntStateOf(1) }
    val showSpeedMenu = remember { mutableStateOf(false) }

    // The voice assistant is switched on only while this screen is composed, and onDispose turns
    // it off when the screen leaves.
    DisposableEffect(Unit) {
        enableVoiceAssistant(true)
        onDispose { enableVoiceAssistant(false) }
    }

    // One-off effects: the editor opens the publish page; toasts and the copied link go through
    // ShareEventCollector.
    LaunchedEffect(viewModel) {
        // Built once per effect start and reused for every effect; its forward callback here only
        // logs the target.
        val collector = ShareEventCollector(context) { target -> Log.d("VideoScreen", "forward: $target") }
        // OpenEditor is turned into navigation here; every other effect is passed to the
        // collector.
        viewModel.uiEffect.collect { effect ->
            if (effect is VideoEffect.OpenEditor) onEditVideo(effect.video) else collector.emit(effect)
        }
    }

    // The selected tab follows the tab pager; its neighbours are prefetched.
    LaunchedEffect(tabPagerState) {
        // settledPage changes only when a swipe or animation comes to rest, so pages passed over
        // during a fling are not reported to the view model.
        snapshotFlow { tabPagerState.settledPage }.collect(SeekEmitter(onEvent, true))
    }

    // Results written into this entry by the fullscreen player and the video editor.
    val savedState = backStackEntry.savedStateHandle
    // Each key gets its own child coroutine, so a collector suspended while it waits for a current
    // video does not hold up the others; all of them are cancelled if savedState changes or the
    // screen leaves.
    LaunchedEffect(savedState) {
        launch {
            // filterNotNull skips the reset value, and writing null back consumes the result, so
            // it is applied once and not again when collection restarts.
            savedState.getStateFlow<Long?>("fullscreen_result_position_ms", null).filterNotNull().collect {
                resumePositionMs.value = it
                savedState["fullscreen_result_position_ms"] = null
            }
        }
        // Same consume-once pattern as the position key, for the paused flag.
        launch {
            savedState.getStateFlow<Boolean?>("fullscreen_result_paused", null).filterNotNull().collect {
                resumePaused.value = it
                savedState["fullscreen_result_paused"] = null
            }
        }
        launch {
            savedState.getStateFlow<Boolean?>("fullscreen_result_like_state", null).filterNotNull().collect { liked ->
                // Back from fullscreen the pages compose after this effect starts, so wait for the current video.
                val video = snapshotFlow { currentVideo.value }.filterNotNull().first()
                // LikeVideo toggles, so it is sent only when the fullscreen state differs.
                if (video.liked != liked) onEvent(VideoEvent.LikeVideo(video.videoId, video.liked))
                // The key is cleared only after the like is handled; if the effect is cancelled
                // while waiting for a current video, the key stays set and is picked up when
                // collection starts again.
                savedState["fullscreen_result_like_state"] = null
            }
        }
        launch {
            // Boolean flags use false as their reset value, so filter { it } reacts only when true
            // is written.
            savedState.getStateFlow("fullscreen_result_show_comments", false).filter { it }.collect {
                val video = snapshotFlow { currentVideo.value }.filterNotNull().first()
                // Comments are requested for the video on screen now, the same as the comment
                // button does.
                onEvent(VideoEvent.LoadComments(video.videoId))
                showComments = true
                savedState["fullscreen_result_show_comments"] = false
            }
        }
        launch {
            savedState.getStateFlow("fullscreen_result_show_share", false).filter { it }.collect {
                // Assigning the current video opens the share sheet for it, once any page has
                // published a current video.
                shareTarget = snapshotFlow { currentVideo.value }.filterNotNull().first()
                savedState["fullscreen_result_show_share"] = false
            }
        }
        launch {
            // The edited note goes to the view model as ApplyEditedVideo, and the key is cleared
            // so the edit is applied once.
            savedState.getStateFlow<FollowUserNote?>("home_result_edited_video", null).filterNotNull().collect { note ->
                onEvent(VideoEvent.ApplyEditedVideo(note))
                savedState["home_result_edited_video"] = null
            }
        }
    }

    // Children are layered in drawing order: the pagers first, then the tab row, the speed hints
    // and panel, the share sheet and the share image spinner on top.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Any page other than the one that is both selected and settled shows only its preview
        // cover, so at most one TabFeed, with its players, is composed at a time.
        HorizontalPager(state = tabPagerState, modifier = Modifier.fillMaxSize()) { page ->
            val selected = page == state.selectedTab
            val tabData = state.tabFeedDataMap[page]
            // Requiring both the view model's selection and the pager's settled page keeps a
            // half-swiped tab, or one whose selection the state does not yet show, on its cover.
            if (!selected || page != tabPagerState.settledPage) {
                // A tab being swiped to shows its first cover until it is selected.
                val cover = state.tabPreviewCovers[page]
                if (cover != null) {
                    AsyncImage(model = cover, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                return@HorizontalPager
            }
            TabFeed(
                viewModel = viewModel,
                videos = if (selected) state.videos else tabData?.videos.orEmpty(),
                isLoading = if (selected) state.isLoading else tabData?.isLoading == true,
                error = if (selected) state.error else tabData?.error,
                isActive = true,
                state = state,
                currentVideo = currentVideo,
                resumePositionMs = resumePositionMs,
                resumePaused = resumePaused,
                speedOptions = speedOptions,
                isSpeedLocked = isSpeedLocked,
                isLongPressing = isLongPressing,
                speedDragStartX = speedDragStartX,
                speedDragStartY = speedDragStartY,
                currentSpeedIndex = currentSpeedIndex,
                initialSpeedIndex = initialSpeedIndex,
                onAuthorClick = onNavigateToUserProfile,
                onTopicClick = onOpenTopicDetail,
                onLocationClick = onOpenLocationView,
                onTitleClick = { detailVideo = it },
                onCommentClick = { video ->
                    onEvent(VideoEvent.LoadComments(video.videoId))
                    showComments = true
                },
                onShareClick = { shareTarget = it },
                onFullscreen = openFullscreenVideo,
            )
        }

        // Tabs and search on top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each LazyRow item builds a TabItemContent and invokes it for its index; the
            // highlight follows the pager's currentPage, so it moves during a swipe before the
            // page settles.
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
            ) {
                items(tabs.size) { index ->
                    TabItemContent(
                        tabs = tabs,
                        selectedIndex = tabPagerState.currentPage,
                        onSelect = { target -> scope.launch { AnimateToPageAction(tabPagerState, target)(this) } },
                        selectedColor = Color.White,
                        unselectedColor = Color.White.copy(alpha = 0.6f),
                        indicatorColor = Color.White,
                    )(this, index)
                }
            }
            // Opens the star zone search destination; it is the only entry on the right of the tab
            // row.
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "搜索",
                tint = Color.White,
                modifier = Modifier.size(24.dp).clickable { onNavigateToStarZoneSearch() },
            )
        }

        // Speed lock badge and long-press hint at the left edge.
        AnimatedVisibility(
            visible = isSpeedLocked.value && !isLongPressing.value,
            modifier = Modifier.align(Alignment.CenterStart).height(120.dp),
            content = VideoScreenLambdas.speedLockedLambda,
        )
        // The hint shows only during a long press, while the locked badge above hides during one,
        // so the two never overlap.
        AnimatedVisibility(
            visible = isLongPressing.value,
            modifier = Modifier.align(Alignment.CenterStart).height(120.dp),
            content = VideoScreenLambdas.speedLockHintLambda,
        )
        // The label reads the clamped index; for example, index 5 with four speed options clamps
        // to 3, the last option.
        if (isLongPressing.value) {
            Text(
                text = FloatFormatter.speedLabel(speedOptions[currentSpeedIndex.intValue.coerceIn(speedOptions.indices)]),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 120.dp),
            )
        }

        // The speed panel, from the share sheet's "倍速播放".
        if (showSpeedMenu.value) {
            // A transparent full-screen catcher drawn under the panel: a tap anywhere outside the
            // panel closes it, without a ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        showSpeedMenu.value = false
                    }
            )
        }
        AnimatedVisibility(
            visible = showSpeedMenu.value,
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            enter = slideInHorizontally { it },
            exit = slideOutHorizontally { it },
        ) {
            // SpeedOptionsContent receives the same lock and index holders that VideoPage's speed
            // effect reads, so whatever it writes to them changes the playing video's speed.
            with(SpeedOptionsContent(speedOptions, isSpeedLocked, currentSpeedIndex, showSpeedMenu)) { invoke() }
        }

        // Share sheet.
        val shareVideo = shareTarget
        // Back closes the open sheet (or the speed panel) before it leaves the screen.
        BackHandler(enabled = shareVideo != null || showSpeedMenu.value) {
            // Back clears both at once, whichever of them is open.
            shareTarget = null
            showSpeedMenu.value = false
        }
        if (shareVideo != null) {
            // A dim scrim behind the sheet; tapping it dismisses the sheet. It exists only while a
            // target is set, whereas the sheet itself animates out.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        shareTarget = null
                    }
            )
        }
        AnimatedVisibility(
            visible = shareVideo != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it },
            exit = slideOutVertically { it },
        ) {
            val video = shareVideo ?: return@AnimatedVisibility
            // The contact entry appears only for a video whose house info has at least one phone,
            // and that first number is the one dialled.
            val phone = video.houseInfo?.phones?.firstOrNull()
            ShareSheetContent(
                showContactLandlord = phone != null,
                onContactLandlord = {
                    shareTarget = null
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                onWeChatFriend = {
                    shareTarget = null
                    onEvent(VideoEvent.ShareVideo(video, toTimeline = false))
                },
                onMoments = {
                    shareTarget = null
                    onEvent(VideoEvent.ShareVideo(video, toTimeline = true))
                },
                onGenerateShareImage = {
                    shareTarget = null
                    onEvent(VideoEvent.GenerateShareImage(video.videoId))
                },
                isCollected = video.collected,
                onCollect = {
                    shareTarget = null
                    onEvent(VideoEvent.CollectVideo(video.videoId, video.collected))
                },
                showBuy = false,
                onBuy = {},
                onSaveToAlbum = {
                    shareTarget = null
                    saveVideoToAlbum(context, video)
                },
                onCopyLink = {
                    shareTarget = null
                    onEvent(VideoEvent.CopyLink(video.videoId))
                },
                onSpeed = {
                    shareTarget = null
                    showSpeedMenu.value = true
                },
                onDislike = {
                    shareTarget = null
                    onEvent(VideoEvent.DislikeVideo(video.videoId))
                },
                showEdit = video.authorId.isNotEmpty() && video.authorId == state.currentUserId,
                onEdit = {
                    shareTarget = null
                    onEvent(VideoEvent.EditVideo(video.videoId))
                },
                showDelete = video.authorId.isNotEmpty() && video.authorId == state.currentUserId,
                onDelete = {
                    shareTarget = null
                    onEvent(VideoEvent.DeleteVideo(video.videoId))
                },
            )
        }

        // Shown while the view model builds the share image; the dialog below opens once
        // shareImageUrl is set.
        if (state.isGeneratingShareImage) {
            CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
        }
    }

    // The generated share image.
    val shareImageUrl = state.shareImageUrl
    // Both an outside tap and the close button send DismissShareImage; the dialog stays up until
    // the state clears the URL.
    if (shareImageUrl != null) {
        Dialog(onDismissRequest = { onEvent(VideoEvent.DismissShareImage) }) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(
                    model = shareImageUrl,
                    contentDescription = "分享图",
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.FillWidth,
                )
                TextButton(onClick = { onEvent(VideoEvent.DismissShareImage) }) {
                    Text(text = "关闭", color = Color.White)
                }
            }
        }
    }

    // Comments of the video they were loaded for.
    VideoCommentSheet(
        isVisible = showComments,
        commentCount = state.commentTotal,
        comments = state.comments,
        onDismiss = { showComments = false },
        onSendComment = { content, imageUri ->
            state.currentVideoIdForComments?.let { onEvent(VideoEvent.SendComment(it, content, imageUri)) }
        },
        onLikeComment = { commentId ->
            val liked = findComment(state.comments, commentId)?.isLiked ?: false
            onEvent(VideoEvent.LikeComment(commentId, liked))
        },
        onExpandReplies = { commentId -> onEvent(VideoEvent.LoadSecondLevelComments(commentId)) },
        loadingSecondLevelCommentIds = state.loadingSecondLevelComments,
        onReplyComment = { commentId, content, sourceId, _ ->
            val videoId = state.currentVideoIdForComments
            val levelOneId = commentId.toIntOrNull()
            if (videoId != null && levelOneId != null) {
                // Replies need numeric ids: for example "12" becomes 12, but a non-numeric
                // level-one id drops the reply without sending anything, and a non-numeric source
                // id is sent as null.
                onEvent(VideoEvent.ReplyComment(videoId, levelOneId, content, sourceId.toIntOrNull()))
            }
        },
    )

    // The video's details: author, text with topics, place and house card.
    val detail = detailVideo
    // The sheet is built from the stored VideoInfo, and dismissing it clears detailVideo.
    if (detail != null) {
        ModalBottomSheet(onDismissRequest = { detailVideo = null }, containerColor = Color.White) {
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                item {
                    // Follow sends FollowUser with false and unfollow sends it with true, so the
                    // flag carries the current follow state, as the follow badge on each page
                    // does.
                    VideoPlayerItem(
                        video = detail,
                        isFollowed = detail.followed,
                        canFollow = detail.authorId != state.currentUserId,
                        onFollowClick = { userId -> onEvent(VideoEvent.FollowUser(userId, false)) },
                        onUnfollowClick = { userId -> onEvent(VideoEvent.FollowUser(userId, true)) },
                    )(this)
                }
                item {
                    // A tapped topic is looked up in topicMap under the key the title item
                    // reports; a topic with no entry does nothing.
                    VideoTitleItem(video = detail, onDescriptionClick = { topic ->
                        detail.topicMap[topic]?.let(onOpenTopicDetail)
                    })(this)
                }
                item {
                    // The arguments are reordered: the item reports lat, lng, name and address,
                    // while the callback takes name, address, lat and lng.
                    VideoStatsItem(video = detail, locationContent = { lat, lng, name, address ->
                        onOpenLocationView(name, address, lat, lng)
                    })(this)
                }
                item {
                    // Dials the first phone of the chosen contact; a contact with no phones does
                    // nothing.
                    VideoActionItem(
                        video = detail,
                        isEnabled = false,
                        onSelect = { contact ->
                            contact.phones.firstOrNull()?.let { phone ->
                                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                        },
                        onEntryClick = {},
                    )(this)
                }
            }
        }
    }
}

/** Finds a comment or a reply by id. */
private fun findComment(comments: List<Comment>, id: String): Comment? {
    // Searches the top-level comments and one level of replies and returns the first id match; for
    // example, an id matching a reply under the third comment returns that reply.
    for (comment in comments) {
        if (comment.id == id) return comment
        comment.replies.firstOrNull { it.id == id }?.let { return it }
    }
    return null
}

/** Hands the video to the system download manager, into the public Movies folder. */
private fun saveVideoToAlbum(context: Context, video: VideoInfo) {
    try {
        // DownloadManager.Request throws IllegalArgumentException for URLs that are not http or
        // https, and the catch turns that, or any failure while enqueuing, into the failure toast.
        val request = DownloadManager.Request(Uri.parse(video.url))
            .setTitle(video.title.ifBlank { "video" })
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "xer_${video.videoId}.mp4")
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // The toast confirms only that the download was enqueued; the notification visibility set
        // above announces completion.
        Toast.makeText(context, "开始保存到相册", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
    }
}

/**
 * One tab: a vertical pager of its videos. Only the active tab plays, preloads its neighbours and
 * asks for the next page near the end.
 */
@Composable
private fun TabFeed(
    viewModel: VideoViewModel,
    videos: List<VideoInfo>,
    isLoading: Boolean,
    error: String?,
    isActive: Boolean,
    state: VideoUiState,
    currentVideo: MutableState<VideoInfo?>,
    resumePositionMs: MutableState<Long?>,
    resumePaused: MutableState<Boolean?>,
    speedOptions: List<Float>,
    isSpeedLocked: MutableState<Boolean>,
    isLongPressing: MutableState<Boolean>,
    speedDragStartX: MutableFloatState,
    speedDragStartY: MutableFloatState,
    currentSpeedIndex: MutableIntState,
    initialSpeedIndex: MutableIntState,
    onAuthorClick: (String) -> Unit,
    onTopicClick: (String) -> Unit,
    onLocationClick: (String, String, Double, Double) -> Unit,
    onTitleClick: (VideoInfo) -> Unit,
    onCommentClick: (VideoInfo) -> Unit,
    onShareClick: (VideoInfo) -> Unit,
    onFullscreen: (VideoInfo, Long, Boolean) -> Unit,
) {
    // With no videos the tab shows, in this order of priority, a spinner, the error with a tap
    // that retries LoadFeed, or an empty message; it returns before any pager exists, so no
    // players are acquired for an empty tab.
    if (videos.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                isLoading -> CircularProgressIndicator(color = Color.White)
                error != null -> Text(
                    text = "$error，点击重试",
                    color = Color.White,
                    modifier = Modifier.clickable { viewModel.onEvent(VideoEvent.LoadFeed) },
                )
                else -> Text(text = "暂无视频", color = Color.White.copy(alpha = 0.7f))
            }
        }
        return
    }
    // The page count comes from a lambda that reads videos, so the count follows the list as it
    // grows.
    val pagerState = rememberPagerState { videos.size }
    // Both are written by SwipeEdgeCollector from the page and offset it watches, and they drive
    // the edge hints below.
    val startEdge = remember { mutableStateOf(false) }
    val endEdge = remember { mutableStateOf(false) }
    if (isActive) {
        LaunchedEffect(pagerState, videos) {
            // Keyed on videos as well, so a new list restarts collection with that list; the
            // filter keeps a settled page left over from a longer list from reaching the
            // collector.
            snapshotFlow { pagerState.settledPage }
                .filter { it in videos.indices }
                .collect(AdjacentItemsCollector(true, viewModel.playerPool, videos))
        }
        LaunchedEffect(pagerState, videos) {
            // Watches currentPage rather than settledPage, so the collector sees the position
            // while the user is still dragging toward the end.
            snapshotFlow { pagerState.currentPage }.collect(NearEndIndexCollector(videos, 3, state, viewModel::onEvent))
        }
        LaunchedEffect(pagerState, videos) {
            // Pairing the page with its offset fraction makes every drag movement emit, not only
            // page changes.
            snapshotFlow { pagerState.currentPage to pagerState.currentPageOffsetFraction }
                .collect(SwipeEdgeCollector(videos, pagerState, startEdge, endEdge))
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { index ->
            val video = videos[index]
            // Only the pager's current page counts as current; the other composed pages stay
            // paused through VideoPage's play effect.
            val isCurrent = isActive && index == pagerState.currentPage
            if (isCurrent) {
                // Each time a different video becomes current it is published to the screen, and
                // the like, comment and share results wait on that value.
                LaunchedEffect(video) { currentVideo.value = video }
            }
            VideoPage(
                viewModel = viewModel,
                video = video,
                isCurrent = isCurrent,
                isSelf = video.authorId.isNotEmpty() && video.authorId == state.currentUserId,
                resumePositionMs = resumePositionMs,
                resumePaused = resumePaused,
                speedOptions = speedOptions,
                isSpeedLocked = isSpeedLocked,
                isLongPressing = isLongPressing,
                speedDragStartX = speedDragStartX,
                speedDragStartY = speedDragStartY,
                currentSpeedIndex = currentSpeedIndex,
                initialSpeedIndex = initialSpeedIndex,
                onAuthorClick = onAuthorClick,
                onTopicClick = onTopicClick,
                onLocationClick = onLocationClick,
                onTitleClick = onTitleClick,
                onCommentClick = onCommentClick,
                onShareClick = onShareClick,
                onFullscreen = onFullscreen,
            )
        }
        AnimatedVisibility(
            visible = startEdge.value,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 100.dp),
            enter = fadeIn(),
            exit = fadeOut(),
            content = VideoScreenLambdas.firstItemLambda,
        )
        // The end hint shows after an edge swipe, or when the feed reports no more pages and the
        // last video is on screen.
        AnimatedVisibility(
            visible = endEdge.value || (isActive && state.endReached && pagerState.currentPage == videos.lastIndex),
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
            enter = fadeIn(),
            exit = fadeOut(),
            content = VideoScreenLambdas.noMoreLambda,
        )
        if (isActive && state.isLoadingMore) {
            CircularProgressIndicator(
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp).size(24.dp),
            )
        }
    }
}

/**
 * One video: its pooled player, cover until the first frame, taps (pause, double-tap like), the
 * long-press speed gesture, the progress bar and the action column.
 */
@Composable
private fun VideoPage(
    viewModel: VideoViewModel,
    video: VideoInfo,
    isCurrent: Boolean,
    isSelf: Boolean,
    resumePositionMs: MutableState<Long?>,
    resumePaused: MutableState<Boolean?>,
    speedOptions: List<Float>,
    isSpeedLocked: MutableState<Boolean>,
    isLongPressing: MutableState<Boolean>,
    speedDragStartX: MutableFloatState,
    speedDragStartY: MutableFloatState,
    currentSpeedIndex: MutableIntState,
    initialSpeedIndex: MutableIntState,
    onAuthorClick: (String) -> Unit,
    onTopicClick: (String) -> Unit,
    onLocationClick: (String, String, Double, Double) -> Unit,
    onTitleClick: (VideoInfo) -> Unit,
    onCommentClick: (VideoInfo) -> Unit,
    onShareClick: (VideoInfo) -> Unit,
    onFullscreen: (VideoInfo, Long, Boolean) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val playerPool = viewModel.playerPool
    // Keyed on url: a new url in this slot acquires another pooled player, and the disposable
    // effect keyed on player then runs PooledPlayerDisposable for the old one.
    val player = remember(video.url) { playerPool.acquirePlayer(video.url) }
    // The tap-pause flag resets for each video id, so a newly shown video starts out unpaused.
    val isPaused = remember(video.videoId) { mutableStateOf(false) }
    // Follows the host lifecycle so that playback stops between ON_PAUSE and the next ON_RESUME.
    var isResumed by remember { mutableStateOf(true) }
    // First-frame bookkeeping handed to VideoPlayerListener; hasRenderedFrame decides when the
    // cover image is removed.
    val firstFrameReported = remember(video.url) { mutableStateOf(false) }
    val startTimeMs = remember(video.url) { mutableLongStateOf(0L) }
    val hasRenderedFrame = remember(video.url) { mutableStateOf(false) }
    val isPortrait = remember(video.url) { mutableStateOf(video.isPortrait) }
    var isBuffering by remember { mutableStateOf(false) }
    // Reset when the url changes; duration is filled by the listener and by the polling loop
    // below.
    val duration = remember(video.url) { mutableLongStateOf(0L) }
    val progress = remember(video.url) { mutableFloatStateOf(0f) }
    // The measured pixel width of the progress bar, used by the seek handlers to turn a touch x
    // into a fraction.
    val barWidth = remember { mutableFloatStateOf(0f) }
    // Shared with SeekDragHandler; while isDragging is true the bar draws seekLevel instead of the
    // polled progress.
    val isDragging = remember { mutableStateOf(false) }
    val seekLevel = remember { mutableFloatStateOf(0f) }
    // One entry per double tap, each removing itself after a second.
    val likeAnimations = remember { mutableStateListOf<LikeAnimationState>() }

    // A pooled player that is not already loaded with this video gets it now.
    LaunchedEffect(player, video.url) {
        // A pooled player may already hold this url, in which case it is left as it is; otherwise
        // the item is replaced, set to loop, given a start time for the listener and prepared.
        if (player.currentMediaItem?.localConfiguration?.uri?.toString() != video.url) {
            player.setMediaItem(MediaItem.fromUri(video.url))
            player.repeatMode = Player.REPEAT_MODE_ONE
            startTimeMs.longValue = SystemClock.elapsedRealtime()
            player.prepare()
        }
    }
    // Keyed only on player, so a url change disposes the old player's effect before the new one
    // starts.
    DisposableEffect(player) { PooledPlayerDisposable(playerPool, player) }
    DisposableEffect(player) {
        val listener = VideoPlayerListener(
            url = video.url,
            firstFrameReported = firstFrameReported,
            startTimeMs = startTimeMs,
            hasRenderedFrame = hasRenderedFrame,
            player = player,
            onDuration = { duration.longValue = it },
            onBuffering = { isBuffering = it },
            onPortrait = {},
            onVideoSize = { _, _ -> },
            isPortrait = isPortrait,
        )
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) isResumed = true
            if (event == Lifecycle.Event.ON_PAUSE) isResumed = false
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    if (isCurrent) {
        // Registered only for the current page, so at most one page holds a receiver; a failed
        // registration is ignored and the video still plays.
        DisposableEffect(player) {
            val receiver = AudioNoisyReceiver(player)
            try {
                context.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            } catch (_: Exception) {
            }
            ReceiverDisposable(context, receiver)
        }
        // Position and paused flag handed back by the fullscreen player.
        LaunchedEffect(resumePositionMs.value, resumePaused.value) {
            // Apply, then clear: clearing restarts this effect once with nulls, which does
            // nothing, and keeps the value from being applied again to a later page.
            resumePositionMs.value?.let { player.seekTo(it) }
            resumePositionMs.value = null
            resumePaused.value?.let { isPaused.value = it }
            resumePaused.value = null
        }
    }
    LaunchedEffect(isCurrent, isPaused.value, isResumed, isDragging.value) {
        // Playing needs all four conditions: current, not paused by tap, host resumed and no seek
        // drag; for example, while isDragging is true the player stays paused.
        if (isCurrent && !isPaused.value && isResumed && !isDragging.value) player.play() else player.pause()
    }
    LaunchedEffect(isCurrent, isLongPressing.value, isSpeedLocked.value, currentSpeedIndex.intValue) {
        if (!isCurrent) return@LaunchedEffect
        // The chosen speed applies only during a long press or while locked, otherwise 1f, so
        // releasing an unlocked press drops back to normal; non-current pages keep whatever speed
        // they had.
        val speed = speedOptions[currentSpeedIndex.intValue.coerceIn(speedOptions.indices)]
        player.setPlaybackSpeed(if (isLongPressing.value || isSpeedLocked.value) speed else 1f)
    }
    LaunchedEffect(player, isCurrent) {
        // Polls every 250 ms while current; isCurrent is an effect key, so the loop ends by
        // cancellation when the page stops being current. Polling is skipped during a drag so the
        // drag owns the bar; for example, 15000 ms of 60000 gives 0.25.
        while (isCurrent) {
            if (player.duration > 0L && !isDragging.value) {
                duration.longValue = player.duration
                progress.floatValue = (player.currentPosition.toFloat() / player.duration).coerceIn(0f, 1f)
            }
            delay(250L)
        }
    }

    // Created once per page but built on the screen-level speed holders, so a gesture on any page
    // changes the same index and lock.
    val speedDragHandler = remember {
        SpeedDragHandler(speedOptions, isSpeedLocked, isLongPressing, speedDragStartX, speedDragStartY, currentSpeedIndex, initialSpeedIndex)
    }
    // The tap and drag handlers are rebuilt for each player, so they seek the player that is
    // attached now.
    val seekTapHandler = remember(player) { SeekTapHandler(player, duration, barWidth, progress) }
    val seekDragHandler = remember(player) { SeekDragHandler(isDragging, barWidth, seekLevel, player, duration, progress) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(video.videoId, video.liked) {
                // Keyed on videoId and liked so that the double-tap lambda reads the current liked
                // flag instead of one captured earlier.
                detectTapGestures(
                    onTap = { isPaused.value = !isPaused.value },
                    onDoubleTap = { offset ->
                        val anim = LikeAnimationState(UUID.randomUUID().toString(), offset.x, offset.y)
                        likeAnimations.add(anim)
                        // A double tap only likes, never unlikes.
                        if (!video.liked) viewModel.onEvent(VideoEvent.LikeVideo(video.videoId, video.liked))
                        scope.launch {
                            // Each heart is dropped after a second, so repeated taps do not keep
                            // growing the list.
                            delay(1000L)
                            likeAnimations.remove(anim)
                        }
                    },
                )
            }
            .pointerInput(Unit) {
                // A separate pointerInput, so long-press speed handling runs next to tap
                // detection; each gesture is handed to SpeedDragHandler.
                awaitEachGesture { with(speedDragHandler) { invoke() } }
            }
    ) {
        // factory runs once per view, so update reattaches the player and resize mode on
        // recomposition, since the pooled player can change with the url.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    // Portrait videos zoom to fill the screen and crop; landscape ones fit inside
                    // it, leaving bars.
                    resizeMode = if (isPortrait.value) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
                    this.player = player
                }
            },
            update = { view ->
                view.player = player
                view.resizeMode = if (isPortrait.value) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
            },
            modifier = Modifier.fillMaxSize(),
        )
        // The cover stays over the player until the listener reports a rendered frame, hiding the
        // empty surface while the video loads.
        if (!hasRenderedFrame.value) {
            AsyncImage(
                model = video.coverUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (video.isPortrait) ContentScale.Crop else ContentScale.Fit,
            )
        }
        // The play icon reflects only the tap-pause flag; a pause caused by the lifecycle or by a
        // seek drag shows no icon.
        if (isPaused.value) {
            Image(
                painter = painterResource(IconResources.play),
                contentDescription = "播放",
                modifier = Modifier.align(Alignment.Center).size(64.dp),
            )
        }
        // The buffering spinner shows only on the current page, since neighbouring pages may be
        // preparing their players at the same time.
        if (isBuffering && isCurrent) {
            CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center).size(32.dp))
        }
        likeAnimations.forEach { anim ->
            DoubleTapLikeAnimation(anim, Modifier.fillMaxSize())
        }

        // Landscape videos can open fullscreen.
        if (!video.isPortrait) {
            // Passes the current position and the paused flag so the fullscreen player can
            // continue from the same point.
            Text(
                text = "全屏观看",
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 200.dp)
                    .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                    .clickable { onFullscreen(video, player.currentPosition, isPaused.value) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            )
        }

        // Author, text, topics and place.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(0.75f)
                .padding(start = 16.dp, bottom = 32.dp),
        ) {
            Text(
                text = "@${video.author}",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onAuthorClick(video.authorId) },
            )
            // A blank title skips both the text and its spacer; a non-blank one opens the detail
            // sheet when tapped.
            if (video.title.isNotBlank()) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = video.title,
                    color = Color.White,
                    fontSize = 14.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.clickable { onTitleClick(video) },
                )
            }
            if (video.topics.isNotEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each topic is looked up in topicMap with the # prefix it is shown with; a
                    // topic with no entry does nothing when tapped.
                    video.topics.forEach { topic ->
                        Text(
                            text = "#$topic",
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.clickable { video.topicMap["#$topic"]?.let(onTopicClick) },
                        )
                    }
                }
            }
            // The label falls back from the name to the address to the city, and nothing is shown
            // if all three are empty.
            video.locationInfo?.let { location ->
                val label = location.name.ifEmpty { location.address.ifEmpty { location.city } }
                if (label.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = label,
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 12.sp,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                            .clickable {
                                // A latitude or longitude of exactly 0.0 is treated as missing, so
                                // only such a place stays inert when tapped.
                                if (location.lat != 0.0 && location.lng != 0.0) {
                                    onLocationClick(location.name.ifEmpty { location.address }, location.address, location.lat, location.lng)
                                }
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
        }

        // Actions.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Box(contentAlignment = Alignment.BottomCenter) {
                AsyncImage(
                    model = video.authorAvatar,
                    contentDescription = "作者头像",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color.DarkGray)
                        .clickable { onAuthorClick(video.authorId) },
                    placeholder = painterResource(ImageResources.defaultAvatar),
                    error = painterResource(ImageResources.defaultAvatar),
                    contentScale = ContentScale.Crop,
                )
                // The follow badge appears only on another user's video, when the author is not
                // yet followed and has a non-empty id.
                if (!isSelf && !video.followed && video.authorId.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = "关注",
                        tint = Color.White,
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .size(20.dp)
                            .background(Color(0xFFFF2C55), CircleShape)
                            .clickable { viewModel.onEvent(VideoEvent.FollowUser(video.authorId, video.followed)) },
                    )
                }
            }
            // LikeVideo carries the current liked flag, so this button both likes and unlikes,
            // whereas the double tap above only ever likes.
            ActionButton(
                icon = { Icon(Icons.Filled.Favorite, contentDescription = "点赞", tint = if (video.liked) Color(0xFFFF2C55) else Color.White, modifier = Modifier.size(34.dp)) },
                label = video.likes.formatCount(),
                onClick = { viewModel.onEvent(VideoEvent.LikeVideo(video.videoId, video.liked)) },
            )
            ActionButton(
                icon = { Image(painterResource(AppDrawables.comment), contentDescription = "评论", modifier = Modifier.size(34.dp)) },
                label = video.comments.formatCount(),
                onClick = { onCommentClick(video) },
            )
            // Like the like button, the current collected flag is sent, so one button both
            // collects and uncollects.
            ActionButton(
                icon = { Icon(Icons.Filled.Star, contentDescription = "收藏", tint = if (video.collected) Color(0xFFFFC107) else Color.White, modifier = Modifier.size(34.dp)) },
                label = video.collects.formatCount(),
                onClick = { viewModel.onEvent(VideoEvent.CollectVideo(video.videoId, video.collected)) },
            )
            ActionButton(
                icon = { Icon(Icons.Filled.Share, contentDescription = "分享", tint = Color.White, modifier = Modifier.size(32.dp)) },
                label = video.shares.formatCount(),
                onClick = { onShareClick(video) },
            )
        }

        // Progress bar: tap or drag to seek.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(20.dp)
                .onSizeChanged { barWidth.floatValue = it.width.toFloat() }
                .pointerInput(player, seekTapHandler)
                .pointerInput(player, seekDragHandler),
            contentAlignment = Alignment.BottomStart,
        ) {
            // The outer box is 20 dp tall so it is easy to hit, while the track and the fill are
            // drawn only 2 dp thick.
            Box(modifier = Modifier.fillMaxWidth().height(2.dp).background(Color.White.copy(alpha = 0.3f)))
            // While dragging, the fill follows seekLevel from the drag handler; otherwise it shows
            // the progress polled every 250 ms.
            val fraction = if (isDragging.value) seekLevel.floatValue else progress.floatValue
            Box(modifier = Modifier.fillMaxWidth(fraction).height(2.dp).background(Color.White))
        }
    }
}

/**
 * An icon above a count label, in a fixed 56 dp wide column so the buttons line up; the whole
 * column is the tap target.
 */
@Composable
private fun ActionButton(icon: @Composable () -> Unit, label: String, onClick: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(56.dp).clickable { onClick() },
    ) {
        icon()
        Spacer(modifier = Modifier.height(2.dp))
        Text(text = label, color = Color.White, fontSize = 12.sp)
    }
}
