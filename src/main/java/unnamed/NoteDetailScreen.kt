/*
 * Renders a forum note's detail page with Jetpack Compose from a NoteDetailResponse plus many
 * flags and callbacks. It keeps only two pieces of local state, the more menu's visibility and the
 * reply text, and reports every action to its caller. NoteDetailScreen draws a fixed top bar and
 * then either a loading or error placeholder, or a scrolling body with a bottom action bar. When
 * the caller's flags ask for them, the comment sheet and the reply input sheet are drawn on top. A
 * note with a video item shows NoteVideo, which borrows a player from PlayerPool while it is
 * composed and returns it on dispose; any other note pages its images. CommentRow draws one
 * comment with its loaded replies and is used both by the inline list under a video note and by
 * the comment sheet.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.Comment
import com.renlavo.xer.data.model.NoteDetailResponse

/**
 * A note: its images (or its video, played from the player pool), author with follow, title,
 * text, topics, location, the "buy" entry of a mall note; a bar with like, collect, comments and
 * share; a more menu (copy link, report, and edit / delete on the user's own note); the comment
 * sheet with sort, load more, replies and comment likes; the reply input.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteDetailScreen(
    noteDetail: NoteDetailResponse?,
    isLoading: Boolean,
    playerPool: PlayerPool,
    weChatMiniProgramHelper: MiniProgramLauncher,
    onBack: () -> Unit,
    isLiked: Boolean,
    likeCount: Int,
    onLikeClick: () -> Unit,
    isFavorited: Boolean,
    favoriteCount: Int,
    onFavoriteClick: () -> Unit,
    isFollowing: Boolean,
    onFollowClick: () -> Unit,
    onUserClick: (Int) -> Unit,
    onShareToWeChat: () -> Unit,
    onShareToMoments: () -> Unit,
    onMoreClick: () -> Unit,
    onCommentClick: () -> Unit,
    showCommentSheet: Boolean,
    onDismissCommentSheet: () -> Unit,
    showReplyInputSheet: Boolean,
    onDismissReplyInputSheet: () -> Unit,
    comments: List<Comment>,
    commentCount: Int,
    onCommentLikeClick: (String) -> Unit,
    onReplyTextChange: (String) -> Unit,
    onReplyClick: (Comment) -> Unit,
    onSubmitReply: () -> Unit,
    replyTarget: ReplyTarget?,
    onClearReplyTarget: () -> Unit,
    isSendingReply: Boolean,
    onLoadSecondLevelComments: (Comment) -> Unit,
    expandedCommentIds: Set<String>,
    isLoadingComments: Boolean,
    isLoadingMoreComments: Boolean,
    hasMoreComments: Boolean,
    onLoadMoreComments: () -> Unit,
    commentSortType: Int,
    onCommentSortTypeChange: (Int) -> Unit,
    onPreviewClick: () -> Unit,
    onSessionExpired: () -> Unit,
    onOpenMiniProgram: () -> Unit,
    onTopicClick: (String) -> Unit,
    onCollectClick: (Boolean) -> Unit,
    onLocationSelected: (String, String, Double, Double) -> Unit,
    onHideMoreMenu: () -> Unit,
    onReportClick: () -> Unit,
    errorMessage: String?,
    isOwnNote: Boolean,
    isFollowed: Boolean,
    onPlaybackStateChange: (PlaybackItem, Long, Boolean) -> Unit,
    currentUserId: String,
    onDeleteClick: () -> Unit,
    onEditClick: () -> Unit,
    onWriteComment: () -> Unit = {},
    onCopyLinkClick: () -> Unit,
) {
    // Visibility of the menu is local. onMoreClick and onHideMoreMenu only tell the caller, and
    // each handler below sets this flag alongside its callback.
    var menuVisible by remember { mutableStateOf(false) }
    // The text is kept here so the field survives recomposition. onSubmitReply takes no argument,
    // so the caller learns the text only through onReplyTextChange.
    var replyText by remember { mutableStateOf("") }
    val note = noteDetail?.forumNoteMap
    val author = noteDetail?.userMap
    // Items are ordered by their sort field, so the pager follows that order; sort values 3, 1, 2
    // page as 1, 2, 3. A null list becomes empty.
    val media = noteDetail?.forumNoteImgList.orEmpty().sortedBy { it.sort }
    // The first item with a non-empty videoUrl makes this a video note. Its images are then not
    // paged.
    val video = media.firstOrNull { !it.videoUrl.isNullOrEmpty() }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        // Top bar: back, author, follow, more
        Row(modifier = Modifier.fillMaxWidth().padding(end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            // The avatar and name form one tap target for the author's profile. With no author or
            // no userId the tap does nothing.
            Row(
                modifier = Modifier.weight(1f).clickable { author?.userId?.let(onUserClick) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AsyncImage(
                    model = author?.headImgPath, contentDescription = author?.name,
                    modifier = Modifier.size(32.dp).clip(CircleShape).background(Color.LightGray),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(8.dp))
                Text(author?.name ?: "", fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            // The follow button shows unless the caller hides it or the note is the user's own.
            if (isFollowed && !isOwnNote && author != null) {
                OutlinedButton(onClick = onFollowClick) { Text(if (isFollowing) "已关注" else "关注", fontSize = 12.sp) }
            }
            // The Box anchors the DropdownMenu to the more button, so the menu opens next to it.
            Box {
                // Opening sets the local flag and tells the caller. Each item below clears the
                // flag before running its own action.
                IconButton(onClick = { menuVisible = true; onMoreClick() }) { Icon(Icons.Filled.MoreVert, contentDescription = "更多") }
                DropdownMenu(expanded = menuVisible, onDismissRequest = { menuVisible = false; onHideMoreMenu() }) {
                    DropdownMenuItem(text = { Text("分享到朋友圈") }, onClick = { menuVisible = false; onHideMoreMenu(); onShareToMoments() })
                    DropdownMenuItem(text = { Text("复制链接") }, onClick = { menuVisible = false; onHideMoreMenu(); onCopyLinkClick() })
                    // Edit and delete are offered only on the user's own note; any other note
                    // offers report instead.
                    if (isOwnNote) {
                        DropdownMenuItem(text = { Text("编辑") }, onClick = { menuVisible = false; onHideMoreMenu(); onEditClick() })
                        DropdownMenuItem(text = { Text("删除") }, onClick = { menuVisible = false; onHideMoreMenu(); onDeleteClick() })
                    } else {
                        DropdownMenuItem(text = { Text("举报") }, onClick = { menuVisible = false; onReportClick() })
                    }
                }
            }
        }

        // Without a response the top bar still shows, so the user can go back. The body is a
        // spinner while isLoading, otherwise errorMessage or a fixed fallback text.
        if (noteDetail == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (isLoading) CircularProgressIndicator() else Text(errorMessage ?: "加载失败", color = Color.Gray)
            }
            // return@Column ends only the Column's content lambda. The two sheets after the Column
            // are still composed if their flags are set.
            return@Column
        }

        // weight(1f) gives the scrolling body all the height between the top bar and the bottom
        // bar, so the bottom bar stays fixed while long content scrolls.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            if (video != null) {
                // The transcoded URL is used when it is not null; otherwise the original videoUrl
                // is used.
                NoteVideo(video.videoTranscodingUrl ?: video.videoUrl.orEmpty(), playerPool)
            } else if (media.isNotEmpty()) {
                // The page count comes from media.size. An aspect ratio of 0.8 makes each page
                // 1.25 times as tall as it is wide.
                val pagerState = rememberPagerState { media.size }
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().aspectRatio(0.8f)) { page ->
                    AsyncImage(
                        model = media[page].pictureUrl, contentDescription = null,
                        modifier = Modifier.fillMaxSize().background(Color(0xFFF0F0F0)).clickable(onClick = onPreviewClick),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Column(modifier = Modifier.padding(16.dp)) {
                // The title and the body text are drawn only when present; a null value leaves no
                // gap.
                note?.noteTitle?.let { Text(it, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
                note?.publishContent?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, fontSize = 15.sp)
                }
                // noteDetail is non-null here because of the early return above.
                val topics = noteDetail.forumTopicIdList.orEmpty()
                if (topics.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A label uses topicName, then topicTitle, then empty text, so a topic
                        // with neither still shows "#". A tap passes topicId as a string.
                        topics.forEach { topic ->
                            Text(
                                "#" + (topic.topicName ?: topic.topicTitle ?: ""),
                                modifier = Modifier.clickable { onTopicClick(topic.topicId.toString()) },
                                color = Color(0xFF3F6FD8), fontSize = 14.sp,
                            )
                        }
                    }
                }
                // The coordinates arrive as strings. A missing or non-numeric value gives null,
                // and the location line is hidden.
                val lat = note?.lat?.toDoubleOrNull()
                val lng = note?.lng?.toDoubleOrNull()
                // The line needs a non-blank address and both coordinates. It shows position if
                // set, else the address, and a tap passes that name, the address and both numbers.
                if (!note?.address.isNullOrBlank() && lat != null && lng != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "📍 " + (note?.position ?: note?.address.orEmpty()),
                        modifier = Modifier.clickable { onLocationSelected(note?.position ?: note?.address.orEmpty(), note?.address.orEmpty(), lat, lng) },
                        color = Color.Gray, fontSize = 13.sp,
                    )
                }
                // isMall must equal 1, with null read as 0, so only a mall note gets the buy
                // button.
                if ((note?.isMall ?: 0) == 1) {
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = onOpenMiniProgram) { Text("去购买") }
                }
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("共 $commentCount 条评论", fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                    TextButton(onClick = onCommentClick) { Text("查看评论") }
                    TextButton(onClick = onWriteComment) { Text("写评论") }
                }
                // Comments appear inline only for a video note, only once some are loaded, and
                // only while the sheet is closed, so the list is never drawn in both places at
                // once.
                if (video != null && comments.isNotEmpty() && !showCommentSheet) {
                    // this is the enclosing ColumnScope, which CommentList and CommentRow take as
                    // their first parameter.
                    CommentList(this, comments, expandedCommentIds, onCommentLikeClick, onReplyClick, onLoadSecondLevelComments)
                    // The same load-more callback serves the inline list and the sheet; only its
                    // label changes while loading.
                    if (hasMoreComments) TextButton(onClick = onLoadMoreComments) { Text(if (isLoadingMoreComments) "加载中…" else "加载更多评论") }
                }
            }
        }

        // Bottom bar
        HorizontalDivider()
        // navigationBarsPadding keeps the bar above the system navigation bar, as
        // statusBarsPadding on the outer column does at the top.
        Row(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The placeholder opens the comments through onCommentClick, like the "view comments"
            // button in the body.
            Text(
                "说点什么…",
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(16.dp)).background(Color(0xFFF2F2F2))
                    .clickable(onClick = onCommentClick).padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color.Gray, fontSize = 13.sp,
            )
            Spacer(Modifier.width(12.dp))
            // Like state and count come from the caller. A tap only reports it, so the icon and
            // number change once the caller passes new values.
            Row(modifier = Modifier.clickable(onClick = onLikeClick), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (isLiked) "已喜欢" else "喜欢",
                    tint = if (isLiked) Color(0xFFFB4164) else Color.DarkGray,
                )
                Text(likeCount.toString(), fontSize = 12.sp)
            }
            Spacer(Modifier.width(12.dp))
            Row(modifier = Modifier.clickable(onClick = onFavoriteClick), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (isFavorited) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = if (isFavorited) "已收藏" else "收藏",
                    tint = if (isFavorited) Color(0xFFFFB300) else Color.DarkGray,
                )
                Text(favoriteCount.toString(), fontSize = 12.sp)
            }
            Spacer(Modifier.width(12.dp))
            // The share button goes to onShareToWeChat; sharing to Moments is only in the more
            // menu.
            IconButton(onClick = onShareToWeChat) { Icon(Icons.Filled.Share, contentDescription = "分享到微信") }
        }
    }

    // Shown while the caller keeps showCommentSheet true. Dismissing only calls
    // onDismissCommentSheet, so the sheet stays open until that flag turns false.
    if (showCommentSheet) {
        ModalBottomSheet(onDismissRequest = onDismissCommentSheet) {
            // heightIn keeps the sheet between 200 and 560 dp tall. weight(1f, fill = false) on
            // the list lets it shrink to its content but never push the input line out of that
            // height.
            Column(modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 560.dp).padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("共 $commentCount 条评论", modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                    // Sort code 0 is "hot" and 1 is "newest". The label matching commentSortType
                    // is highlighted, and a tap reports the code to the caller.
                    listOf(0 to "最热", 1 to "最新").forEach { (type, label) ->
                        TextButton(onClick = { onCommentSortTypeChange(type) }) {
                            Text(label, color = if (commentSortType == type) Color(0xFFFB4164) else Color.Gray)
                        }
                    }
                }
                // The spinner shows only on a first load with no comments yet. While more comments
                // load, the list stays and only the button text changes.
                if (isLoadingComments && comments.isEmpty()) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else if (comments.isEmpty()) {
                    Text("还没有评论，快来抢沙发", modifier = Modifier.padding(24.dp), color = Color.Gray)
                }
                LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
                    // Items are addressed by index with no keys, so rows follow list positions.
                    items(comments.size) { index ->
                        val comment = comments[index]
                        // The Column gives the ColumnScope that CommentRow's signature asks for.
                        Column { CommentRow(this, comment, expandedCommentIds, onCommentLikeClick, onReplyClick, onLoadSecondLevelComments) }
                    }
                    // The load-more button shows only when more comments exist and at least one is
                    // already loaded.
                    if (hasMoreComments && comments.isNotEmpty()) {
                        item {
                            TextButton(onClick = onLoadMoreComments) { Text(if (isLoadingMoreComments) "加载中…" else "加载更多") }
                        }
                    }
                }
                // A tap clears any reply target first, so this line starts a comment on the note
                // rather than a reply.
                Text(
                    "说点什么…",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFFF2F2F2)).clickable { onClearReplyTarget(); onWriteComment() }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = Color.Gray, fontSize = 13.sp,
                )
            }
        }
    }

    if (showReplyInputSheet) {
        // Dismissing clears both the local text and the caller's copy before closing, so the next
        // opening starts blank.
        ModalBottomSheet(onDismissRequest = { replyText = ""; onReplyTextChange(""); onDismissReplyInputSheet() }) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // The header names the user being replied to, or reads as a new comment when there
                // is no reply target.
                Text(replyTarget?.let { "回复 @${it.userName}" } ?: "发表评论", fontSize = 14.sp, color = Color.Gray)
                OutlinedTextField(
                    value = replyText,
                    onValueChange = { replyText = it; onReplyTextChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("说点什么…") },
                )
                Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                    // Sending needs non-blank text and no send in progress. After onSubmitReply
                    // the local text is cleared, but the sheet stays open until the caller's flag
                    // changes.
                    Button(onClick = { onSubmitReply(); replyText = "" }, enabled = !isSendingReply && replyText.isNotBlank()) {
                        Text(if (isSendingReply) "发送中…" else "发送")
                    }
                }
            }
        }
    }
}

@Composable
private fun NoteVideo(url: String, playerPool: PlayerPool) {
    // remember(url) asks the pool once per URL. A new URL gets a new player, and the
    // DisposableEffect keyed on player releases the old one.
    val player = remember(url) { playerPool.acquirePlayer(url) }
    DisposableEffect(player) {
        // A preloaded player already holds the video; a fresh one gets it here.
        if (player.currentMediaItem == null) {
            player.setMediaItem(androidx.media3.common.MediaItem.fromUri(url))
            // REPEAT_MODE_ONE loops the single video; prepare then starts loading it.
            player.repeatMode = androidx.media3.common.Player.REPEAT_MODE_ONE
            player.prepare()
        }
        // Set for preloaded and fresh players alike, so playback starts as soon as the player is
        // ready.
        player.playWhenReady = true
        // Runs when the video leaves composition or the player changes, and hands the player back
        // to the pool.
        onDispose { playerPool.releasePlayer(player) }
    }
    // An aspect ratio of 0.75 makes the view a third taller than it is wide. The black background
    // fills any area the video doesn't cover.
    AndroidView(
        factory = { context -> PlayerView(context).apply { this.player = player } },
        modifier = Modifier.fillMaxWidth().aspectRatio(0.75f).background(Color.Black),
    )
}

/**
 * A plain forEach composes every comment at once inside the scrolling body. A LazyColumn can't be
 * nested in that verticalScroll column without a bounded height.
 */
@Composable
private fun CommentList(
    scope: ColumnScope,
    comments: List<Comment>,
    expandedCommentIds: Set<String>,
    onCommentLikeClick: (String) -> Unit,
    onReplyClick: (Comment) -> Unit,
    onLoadSecondLevelComments: (Comment) -> Unit,
) {
    comments.forEach { comment -> CommentRow(scope, comment, expandedCommentIds, onCommentLikeClick, onReplyClick, onLoadSecondLevelComments) }
}

/** One comment: author, text, images, like, reply, and its replies once expanded. */
@Composable
private fun CommentRow(
    scope: ColumnScope,
    comment: Comment,
    expandedCommentIds: Set<String>,
    onCommentLikeClick: (String) -> Unit,
    onReplyClick: (Comment) -> Unit,
    onLoadSecondLevelComments: (Comment) -> Unit,
) {
    // Each row has the avatar, a text column weighted to fill the width, and a like column at the
    // end.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        AsyncImage(
            model = comment.user.avatarUrl, contentDescription = comment.user.name,
            modifier = Modifier.size(32.dp).clip(CircleShape).background(Color.LightGray),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(comment.user.name, fontSize = 12.sp, color = Color.Gray)
            // Tapping the text replies to this comment, the same as the reply button below it.
            Text(comment.content, fontSize = 14.sp, modifier = Modifier.clickable { onReplyClick(comment) })
            if (comment.images.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    comment.images.forEach { url ->
                        AsyncImage(model = url, contentDescription = null, modifier = Modifier.size(72.dp).clip(RoundedCornerShape(4.dp)), contentScale = ContentScale.Crop)
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(comment.timeInfo, fontSize = 11.sp, color = Color.Gray)
                TextButton(onClick = { onReplyClick(comment) }) { Text("回复", fontSize = 12.sp) }
                // The button shows while the comment has replies and its id is not in
                // expandedCommentIds. With replyCount 3 and the id not yet added, it shows 3; once
                // the caller adds the id, the button goes away.
                if (comment.replyCount > 0 && comment.id !in expandedCommentIds) {
                    TextButton(onClick = { onLoadSecondLevelComments(comment) }) { Text("展开 ${comment.replyCount} 条回复", fontSize = 12.sp) }
                }
            }
            // Only replies the Comment already holds are drawn, one level deep. Tapping a reply's
            // text replies to that reply instead of the parent.
            comment.replies.forEach { reply ->
                Row(modifier = Modifier.padding(start = 8.dp, top = 4.dp)) {
                    Text(reply.user.name + "：", fontSize = 12.sp, color = Color.Gray)
                    Text(reply.content, fontSize = 13.sp, modifier = Modifier.clickable { onReplyClick(reply) })
                }
            }
        }
        // The whole like column is one tap target that passes the comment id. The icon and count
        // come from the comment, so they change only when the caller supplies updated comments.
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable { onCommentLikeClick(comment.id) }) {
            Icon(
                if (comment.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = if (comment.isLiked) "已赞" else "赞",
                tint = if (comment.isLiked) Color(0xFFFB4164) else Color.Gray,
                modifier = Modifier.size(16.dp),
            )
            Text(comment.likeCount.toString(), fontSize = 11.sp, color = Color.Gray)
        }
    }
}
