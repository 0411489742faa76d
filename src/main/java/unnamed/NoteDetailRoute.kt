/*
 * Connects a note detail view model to NoteDetailScreen, turning its UI state into screen
 * parameters and its methods into callbacks. It also handles side effects: showing toasts,
 * refreshing on return to the foreground, refreshing comments on request and reloading after an
 * edit. When noteId appears in allNoteIds, the detail sits inside a vertical pager: swiping
 * changes the view model's note id, and pages that are not ready show a cover image from mediaUrls
 * at the same index. Otherwise it renders one detail with no paging.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.Comment
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.NoteMedium
import com.renlavo.xer.data.model.toHouseInfo
import com.renlavo.xer.feature.starzone.NoteDetailViewModel

/**
 * 笔记详情路由组件
 *
 * 负责连接 NoteDetailViewModel 和 NoteDetailScreen，处理与 ViewModel 相关的逻辑和状态。
 *
 * @param noteId 要显示详情的笔记ID
 * @param allNoteIds 所有笔记ID列表，用于支持上下滑动切换
 * @param mediaUrls 所有笔记媒体URL列表，用作分页封面
 * @param onBack 返回回调（删除成功后也会触发）
 * @param onUserClick 用户点击回调
 * @param shouldRefreshComments 为 true 时刷新评论
 * @param onCommentsRefreshed 评论刷新后回调
 * @param onLocationSelected 位置选择回调
 * @param onOpenEditNote 编辑笔记回调
 * @param pendingEditedVideo 编辑成功后返回的更新后的笔记
 * @param onEditedVideoConsumed 编辑结果处理完成后回调
 * @param onNavigateToPublishComment 打开写评论页（可带图片）
 * @param viewModel 笔记详情ViewModel
 *
 * 架构说明：
 * - 通过 NoteDetailScreen 展示具体内容和交互
 */
@Composable
fun NoteDetailScreenRoute(
    noteId: Int,
    allNoteIds: IntArray? = null,
    mediaUrls: ArrayList<String>? = null,
    onBack: () -> Unit,
    onUserClick: (userId: Int) -> Unit = {},
    onSessionExpired: () -> Unit = {},
    shouldRefreshComments: Boolean = false,
    onCommentsRefreshed: () -> Unit = {},
    onTopicClick: (String) -> Unit = {},
    onLocationSelected: (address: String, city: String, lat: Double, lng: Double) -> Unit = { _, _, _, _ -> },
    isFollowed: Boolean = true,
    onPlaybackStateChange: (PlaybackItem, Long, Boolean) -> Unit = { _, _, _ -> },
    onOpenEditNote: (FollowUserNote) -> Unit = {},
    pendingEditedVideo: FollowUserNote? = null,
    onEditedVideoConsumed: () -> Unit = {},
    onNavigateToPublishComment: () -> Unit = {},
    viewModel: NoteDetailViewModel = hiltViewModel()
) {
    // 收集UI状态
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered across recompositions. When an observer is added to a lifecycle that is already
    // resumed, it receives a catch-up ON_RESUME, so the first resume is only the initial display.
    // That note is already loaded by the noteId effect.
    val isFirstResume = remember { mutableStateOf(true) }

    // 首次 resume 跳过，之后每次回到前台刷新详情
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Only later resumes (returning from another screen or from background) reach
                    // refresh. This flag is not reset if the effect restarts for a new
                    // lifecycleOwner.
                    if (isFirstResume.value) {
                        isFirstResume.value = false
                    } else {
                        viewModel.refresh()
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here keeps a disposed composable from refreshing the view model.
        // If lifecycleOwner changes, the observer is moved to the new owner.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Toast显示
    LaunchedEffect(uiState.toastMessage) {
        // The effect reruns only when toastMessage changes. The view model is asked to clear the
        // message after each show, so a later message, even with the same text, can be delivered
        // again.
        uiState.toastMessage?.let { message ->
            // 直接显示消息
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }

    // 刷新评论请求 - 响应外部触发的评论刷新
    LaunchedEffect(shouldRefreshComments) {
        // The parent must reset shouldRefreshComments through onCommentsRefreshed. If the key
        // stayed true, a second request would not restart this effect.
        if (shouldRefreshComments) {
            viewModel.refreshComments()
            onCommentsRefreshed()
        }
    }

    // 监听编辑成功，重新加载详情
    LaunchedEffect(pendingEditedVideo) {
        // The edited note object itself is not applied; refresh reloads the detail from the view
        // model. The consumed callback lets the caller clear the value so the same edit is not
        // handled twice.
        pendingEditedVideo?.let {
            Log.d("EditVideoDebug", "[NoteDetail] received pendingEditedVideo, triggering refresh")
            viewModel.refresh()
            onEditedVideoConsumed()
        }
    }

    // Keyed on the array reference. Converting it to a list allows contains and indexOf to compare
    // by value.
    val videoIdList = remember(allNoteIds) { allNoteIds?.toList() ?: emptyList() }
    val mediaUrlList = remember(mediaUrls) { mediaUrls ?: ArrayList() }
    // Paging mode needs noteId inside the list. For ids [5, 8, 9] and noteId 8, paging is used;
    // for noteId 7, a single detail is shown.
    val isInVideoList = videoIdList.isNotEmpty() && videoIdList.contains(noteId)

    // Sets the starting note. Later pager swipes call setNoteId directly without changing this
    // key, so this does not rerun for them.
    LaunchedEffect(noteId) {
        viewModel.setNoteId(noteId)
    }

    // 笔记详情内容
    val detailContent: @Composable (Int) -> Unit = { _ ->
        val hasVideo = uiState.noteDetail?.forumNoteImgList?.any { !it.videoUrl.isNullOrEmpty() } == true
        // 视频笔记优先使用详情中的评论总数
        val commentCount = if (hasVideo) {
            // For video notes, the total from the detail's count map is used; if that is null, it
            // falls back to the state's own commentTotal. Non-video notes always use commentTotal.
            uiState.noteDetail?.ccsTotalityMap?.commentTotality ?: uiState.commentTotal
        } else {
            uiState.commentTotal
        }
        val replyTarget = uiState.replyingTo?.let { ReplyTarget(it.commentId, it.userName, it.userId, it.levelTwoCommentId, it.orderId) }

        NoteDetailScreen(
            noteDetail = uiState.noteDetail,
            isLoading = uiState.isLoading,
            playerPool = viewModel.playerPool,
            weChatMiniProgramHelper = viewModel.weChatMiniProgramHelper,
            onBack = onBack,
            isLiked = uiState.isLiked,
            likeCount = uiState.likeCount,
            onLikeClick = viewModel::toggleLike,
            isFavorited = uiState.isCollected,
            favoriteCount = uiState.collectCount,
            onFavoriteClick = viewModel::toggleCollect,
            isFollowing = uiState.isFollowing,
            onFollowClick = viewModel::toggleFollow,
            onUserClick = { userId: Int ->
                Log.d(
                    "NoteDetailScreenRoute",
                    "\u9410\u7470\u56ae\u9422\u3126\u57db\u6fb6\u6751\u511a\u951b\u5c83\u70e6\u675e\ue100\u57cc\u9422\u3126\u57db\u6d93\u5a5a\u3009: userId=$userId"
                )
                onUserClick(userId)
            },
            onShareToWeChat = { viewModel.shareCurrentVideoToWeChat() },
            onShareToMoments = { viewModel.shareCurrentVideoToWeChat(true) },
            onMoreClick = viewModel::showMoreMenu,
            onCommentClick = {
                // 视频笔记加载评论，其他笔记打开评论面板
                val isVideoNote = uiState.noteDetail?.forumNoteImgList?.any { !it.videoUrl.isNullOrEmpty() } == true
                if (isVideoNote) {
                    // Skips a second load while one is still running, so repeated taps do not
                    // start overlapping comment requests.
                    if (!uiState.isLoadingComments) {
                        viewModel.loadComments()
                    }
                } else {
                    // Non-video notes show comments in a bottom sheet controlled by
                    // showCommentSheet instead of loading them inline.
                    viewModel.toggleCommentSheet(true)
                }
            },
            showCommentSheet = uiState.showCommentSheet,
            onDismissCommentSheet = { viewModel.toggleCommentSheet(false) },
            showReplyInputSheet = uiState.showReplyInputSheet,
            onDismissReplyInputSheet = { viewModel.toggleReplyInputSheet(false) },
            comments = uiState.comments,
            commentCount = commentCount,
            onCommentLikeClick = viewModel::likeComment,
            onReplyTextChange = viewModel::updateReplyText,
            onReplyClick = { comment: Comment ->
                Log.d(
                    "NoteDetailScreenRoute",
                    "Reply clicked for comment: ${comment.id}, user: ${comment.user.name}"
                )
                val parentId = comment.parentCommentId ?: comment.id
                val replyCommentId = if (comment.parentCommentId != null) comment.id.toIntOrNull() else null
                viewModel.setReplyTarget(
                    parentId,
                    comment.user.name,
                    comment.user.id.toIntOrNull(),
                    replyCommentId,
                    comment.orderId
                )
                viewModel.toggleReplyInputSheet(true)
            },
            onSubmitReply = viewModel::submitReply,
            replyTarget = replyTarget,
            onClearReplyTarget = viewModel::clearReplyTarget,
            isSendingReply = uiState.isSendingComment,
            onLoadSecondLevelComments = { comment: Comment ->
                viewModel.loadSecondLevelComments(comment.id)
            },
            expandedCommentIds = uiState.expandedCommentIds,
            isLoadingComments = uiState.isLoadingComments,
            isLoadingMoreComments = uiState.isLoadingMoreComments,
            hasMoreComments = uiState.hasMoreComments,
            onLoadMoreComments = viewModel::loadMoreComments,
            commentSortType = uiState.commentType,
            onCommentSortTypeChange = viewModel::setCommentType,
            onPreviewClick = {
                Toast.makeText(context, "预览功能开发中", Toast.LENGTH_SHORT).show()
            },
            onSessionExpired = onSessionExpired,
            onOpenMiniProgram = {
                if (!viewModel.weChatMiniProgramHelper.launchMiniProgram()) {
                    // launchMiniProgram returning false is treated as the app not being installed,
                    // and only then is the install prompt shown.
                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
                }
            },
            onTopicClick = onTopicClick,
            onCollectClick = { _: Boolean -> viewModel.toggleCollect() },
            onLocationSelected = onLocationSelected,
            onHideMoreMenu = viewModel::hideMoreMenu,
            onReportClick = viewModel::reportCurrentVideo,
            errorMessage = uiState.error,
            isOwnNote = uiState.isOwnNote,
            isFollowed = isFollowed,
            onPlaybackStateChange = onPlaybackStateChange,
            currentUserId = uiState.currentUserId,
            onDeleteClick = {
                viewModel.deleteCurrentVideo {
                    // Runs as the success callback of deleteCurrentVideo, so the toast and the
                    // back navigation happen only after the delete succeeds.
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show()
                    onBack()
                }
            },
            onEditClick = {
                // 由当前详情构建待编辑的笔记
                uiState.noteDetail?.let { detail ->
                    val noteInfo = detail.forumNoteMap
                    // houseId comes from this conversion. houseMap being null leaves both house
                    // fields null.
                    val houseInfo = detail.houseMap?.toHouseInfo()
                    // Builds the edit input positionally from the current detail. Fields with no
                    // counterpart in the detail are passed as null, the cover is the first media's
                    // pictureUrl, each media entry maps one to one to NoteMedium, and null topic
                    // names become empty strings.
                    onOpenEditNote(
                        FollowUserNote(
                            noteInfo?.noteId,
                            noteInfo?.noteTitle,
                            noteInfo?.publishType,
                            noteInfo?.publishContent,
                            noteInfo?.createTime,
                            detail.userMap?.headImgPath,
                            null,
                            null,
                            detail.userMap?.name,
                            null,
                            detail.userMap?.userId,
                            noteInfo?.collect,
                            detail.forumNoteImgList?.firstOrNull()?.pictureUrl,
                            detail.forumNoteImgList?.map { media ->
                                NoteMedium(
                                    media.id,
                                    media.noteId,
                                    media.pictureUrl,
                                    media.videoUrl,
                                    media.videoTranscodingUrl,
                                    media.objectFit,
                                    media.sort,
                                    null,
                                    null
                                )
                            },
                            detail.forumTopicIdList?.map { it.topicId },
                            detail.forumTopicIdList?.map { it.topicName ?: "" },
                            noteInfo?.position,
                            noteInfo?.address,
                            noteInfo?.city,
                            noteInfo?.zone,
                            noteInfo?.lat,
                            noteInfo?.lng,
                            noteInfo?.isMall,
                            houseId = houseInfo?.houseId,
                            houseName = detail.houseMap?.toHouseInfo()?.title
                        )
                    )
                }
            },
            onWriteComment = onNavigateToPublishComment,
            onCopyLinkClick = {
                viewModel.copyCurrentVideoLink { link ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The link arrives through the view model callback. It is placed on the
                    // clipboard as plain text before the confirmation toast.
                    clipboard.setPrimaryClip(ClipData.newPlainText("video_link", link))
                    Toast.makeText(context, "复制链接成功", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    if (isInVideoList && videoIdList.isNotEmpty()) {
        // indexOf cannot return -1 here because isInVideoList checked membership; coerceAtLeast
        // keeps the start page valid regardless. The page count lambda follows videoIdList.size.
        val pagerState = rememberPagerState(
            initialPage = videoIdList.indexOf(noteId).coerceAtLeast(0)
        ) { videoIdList.size }

        // 翻页停稳后切换到对应笔记
        val isFirstSettle = remember { mutableStateOf(true) }
        // settledPage changes only once a swipe comes to rest, so dragging between pages does not
        // trigger a load. For ids [5, 8, 9] and noteId 8, the first settle on page 1 is skipped;
        // swiping to page 2 calls setNoteId(9).
        LaunchedEffect(pagerState.settledPage) {
            val settledNoteId = videoIdList.getOrNull(pagerState.settledPage)
            // The starting note is already set by the noteId effect, so only the first settled
            // page equal to noteId is not set again.
            if (settledNoteId != null && !(isFirstSettle.value && settledNoteId == noteId)) {
                // The view model holds one note at a time, so the detail for the previous page is
                // replaced by this call.
                viewModel.setNoteId(settledNoteId)
            }
            // Cleared after the first run even if the first settled page was not noteId, so every
            // later settle is loaded.
            isFirstSettle.value = false
        }

        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // With no extra pages kept beyond the viewport, only visible pages are composed.
            // During a swipe, the incoming page is visible and shows its cover.
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 0
            ) { page ->
                val isCurrentPage = page == pagerState.currentPage
                val pageNoteId = videoIdList.getOrNull(page)
                // The loaded detail must belong to this page's id. Right after a swipe to id 9,
                // the state may still hold note 8 or be loading, so the old note's content is
                // never drawn on the new page.
                val isDetailReady = uiState.noteDetail?.forumNoteMap?.noteId == pageNoteId && !uiState.isLoading

                // Only the current page shows the full detail; the detail composable ignores the
                // page number passed in.
                if (isCurrentPage && isDetailReady) {
                    detailContent(page)
                } else {
                    // mediaUrls is read at the same index as allNoteIds. A missing entry becomes
                    // an empty string, which leaves only the black background.
                    val url = mediaUrlList.getOrNull(page) ?: ""
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        if (url.isNotBlank()) {
                            AsyncImage(
                                model = url,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        // The spinner marks the current page while its detail loads. Neighbouring
                        // pages seen during a swipe show only their cover.
                        if (isCurrentPage && !isDetailReady) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(48.dp),
                                color = Color.White
                            )
                        }
                    }
                }
            }
        }
    } else {
        // Single-note mode, used when no id list is given or noteId is not in it. The page
        // argument has no effect.
        detailContent(0)
    }
}
