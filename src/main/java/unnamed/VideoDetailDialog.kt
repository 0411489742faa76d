/*
 * Shows a video's details and its comment thread in a modal bottom sheet, and passes every user
 * action back to the caller through callbacks. VideoDetailDialog runs the sheet's lifecycle. It
 * turns the caller's isVisible flag into a local showSheet flag, lets the hide animation finish
 * before removing the sheet, and reports drag progress from 0 to 1 through onSheetProgressChanged.
 * VideoDetailContent stacks a header, a lazy list of detail sections and comments, and an input
 * bar pinned at the bottom. It also holds the draft text and the reply target as its own state.
 * The section composables only draw what they are given and forward taps, and formatCount shortens
 * every count they display.
 */
package unnamed

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.Comment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * 视频详情弹窗 — 底部 ModalBottomSheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoDetailDialog(
    isVisible: Boolean,
    video: VideoInfo,
    comments: List<Comment>,
    commentCount: Int,
    isLoading: Boolean = false,
    isFollowed: Boolean = false,
    isSelf: Boolean = false,
    extra: VideoDetailExtra? = null,
    onDismiss: () -> Unit,
    onFollowChanged: (Boolean) -> Unit = {},
    onUserClick: (String) -> Unit = {},
    onTopicClick: (String) -> Unit = {},
    onLocationClick: (String, String, Double, Double) -> Unit = { _, _, _, _ -> },
    onCardClick: (ContactInfo) -> Unit = {},
    onShopClick: () -> Unit = {},
    onSendComment: (String, Uri?) -> Unit = { _, _ -> },
    onCommentLike: (String, Boolean) -> Unit = { _, _ -> },
    onReplyComment: (Int, String, Int?) -> Unit = { _, _, _ -> },
    onSheetProgressChanged: (Float) -> Unit = {},
    sheetHeightFraction: Float = 0.67f
) {
    // Kept apart from isVisible so that, when the caller hides the dialog, the sheet stays
    // composed until its hide animation has finished. It is true exactly while ModalBottomSheet is
    // in the composition.
    var showSheet by remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // Screen height in pixels, used as the reference the sheet offset is measured against. For
    // example, a screenHeightDp of 800 at density 2.5 gives 2000 px.
    val containerHeightPx = with(LocalDensity.current) { configuration.screenHeightDp.dp.toPx() }
    // Skipping the partially expanded state leaves the sheet with only an expanded and a hidden
    // position.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { sheetValue ->
            if (sheetValue == SheetValue.Hidden) {
                // A move toward Hidden, such as a downward swipe, is treated as a dismissal:
                // progress is reset to 0 and the caller is told before the change is accepted. The
                // lambda returns true for every value, so no state change is ever refused.
                onSheetProgressChanged(0f)
                onDismiss()
            }
            true
        }
    )

    // Keyed on isVisible, so it runs once for each change of the flag. Setting showSheet to true
    // adds ModalBottomSheet to the composition, and the sheet then animates in.
    LaunchedEffect(isVisible) {
        if (isVisible) {
            showSheet = true
        } else if (showSheet) {
            // hide() suspends until the slide-out animation ends. Only after that are progress
            // reset and showSheet cleared; removing the sheet first would cut the animation off.
            sheetState.hide()
            onSheetProgressChanged(0f)
            showSheet = false
        } else {
            // Reached when the dialog is not visible and was not showing, for example on a first
            // composition with isVisible false, so the caller still receives a progress of 0.
            onSheetProgressChanged(0f)
        }
    }

    // 根据弹窗偏移量上报展开进度
    LaunchedEffect(showSheet, containerHeightPx, sheetHeightFraction) {
        // Because showSheet is a key, removing the sheet restarts this effect, which cancels the
        // running collection and then returns at once.
        if (!showSheet) return@LaunchedEffect
        if (containerHeightPx <= 0f) return@LaunchedEffect
        // The sheet's height at full expansion. coerceAtLeast(1f) keeps the division below from
        // dividing by zero when the fraction is 0.
        val sheetHeightPx = (containerHeightPx * sheetHeightFraction).coerceAtLeast(1f)
        // requireOffset throws until the sheet has been laid out, so runCatching turns that into
        // null and filterNotNull drops it. The offset is the distance from the container top to
        // the sheet top. With a 2000 px container and a fraction of 0.67 the sheet is 1340 px; an
        // offset of 660 gives (2000 - 660) / 1340 = 1.0, and an offset of 1330 gives 0.5.
        // distinctUntilChanged stops repeated values from reaching the caller.
        snapshotFlow { runCatching { sheetState.requireOffset() }.getOrNull() }
            .filterNotNull()
            .map { offset -> ((containerHeightPx - offset) / sheetHeightPx).coerceIn(0f, 1f) }
            .distinctUntilChanged()
            .collect { progress -> onSheetProgressChanged(progress) }
    }

    if (showSheet) {
        // A transparent scrim leaves the content behind undimmed, and a null drag handle means
        // nothing is drawn above the header. Zero content insets mean the input bar's own padding
        // handles the system bars and the keyboard.
        ModalBottomSheet(
            onDismissRequest = {
                onSheetProgressChanged(0f)
                onDismiss()
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            containerColor = Color.White,
            scrimColor = Color.Transparent,
            dragHandle = null,
            contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
        ) {
            // The back key goes through the same reset-then-dismiss path as onDismissRequest.
            BackHandler(enabled = true) {
                onSheetProgressChanged(0f)
                onDismiss()
            }
            // Limits the content to the same fraction of the available height that the progress
            // calculation divides by.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(sheetHeightFraction)
            ) {
                // onClose is wired straight to onDismiss, so the close icon does not report
                // progress itself. Progress returns to 0 through the isVisible effect only if the
                // caller then sets isVisible to false.
                VideoDetailContent(
                    video = video,
                    comments = comments,
                    commentCount = commentCount,
                    isLoading = isLoading,
                    isFollowed = isFollowed,
                    isSelf = isSelf,
                    extra = extra,
                    onClose = onDismiss,
                    onFollowChanged = onFollowChanged,
                    onUserClick = onUserClick,
                    onTopicClick = onTopicClick,
                    onLocationClick = onLocationClick,
                    onCardClick = onCardClick,
                    onShopClick = onShopClick,
                    onSendComment = onSendComment,
                    onCommentLike = onCommentLike,
                    onReplyComment = onReplyComment
                )
            }
        }
    }
}

/**
 * Lays out the header, the scrollable detail and comment list, and the input bar in one column.
 * The list takes weight 1, so the input bar stays at the bottom while the list scrolls. The draft
 * text and reply target are held with remember here, so they are lost whenever the sheet leaves
 * the composition.
 */
@Composable
private fun VideoDetailContent(
    video: VideoInfo,
    comments: List<Comment>,
    commentCount: Int,
    isLoading: Boolean,
    isFollowed: Boolean,
    isSelf: Boolean,
    extra: VideoDetailExtra?,
    onClose: () -> Unit,
    onFollowChanged: (Boolean) -> Unit,
    onUserClick: (String) -> Unit,
    onTopicClick: (String) -> Unit,
    onLocationClick: (String, String, Double, Double) -> Unit,
    onCardClick: (ContactInfo) -> Unit,
    onShopClick: () -> Unit,
    onSendComment: (String, Uri?) -> Unit,
    onCommentLike: (String, Boolean) -> Unit,
    onReplyComment: (Int, String, Int?) -> Unit
) {
    // Draft text shared by new comments and replies; it is cleared only after a non-blank send.
    var inputText by remember { mutableStateOf("") }
    // When non-null, the input bar is in reply mode for this comment and sending goes to
    // onReplyComment.
    var replyingTo by remember { mutableStateOf<Comment?>(null) }

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Each new reply target moves focus to the text field and raises the keyboard after a 100 ms
    // delay. Choosing reply again on the comment already being replied to leaves the key equal, so
    // the effect does not rerun. Cancelling sets the key to null, which does nothing here.
    LaunchedEffect(replyingTo) {
        if (replyingTo != null) {
            delay(100)
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Header: 标题 + 关闭按钮
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "详情",
                color = Color(0xFF333333),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // An Unspecified tint keeps the icon resource's own colors; tapping it closes the
            // dialog through onClose.
            Icon(
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
                    .clickable { onClose() },
                painter = painterResource(IconResources.close),
                contentDescription = "关闭",
                tint = Color.Unspecified,
            )
        }
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF5F5F5))

        // The fixed sections use explicit keys, so each keeps its identity in the list when
        // optional sections appear or disappear above it.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // 用户信息区
            item(key = "user_info") {
                DetailUserInfoSection(
                    video = video,
                    isFollowed = isFollowed,
                    isSelf = isSelf,
                    onFollowChanged = onFollowChanged,
                    onUserClick = onUserClick
                )
            }

            // 描述
            item(key = "description") {
                DetailDescriptionSection(video = video, onTopicClick = onTopicClick)
            }

            // 位置标签
            if (video.locationInfo != null) {
                item(key = "location") {
                    // locationInfo is checked just above. The section can still draw nothing when
                    // all of its name fields are empty.
                    DetailLocationSection(location = video.locationInfo, onLocationClick = onLocationClick)
                }
            }

            // 入口卡片
            if (video.houseInfo != null || video.isMall) {
                // Added when there is a house card, a mall entry, or both. The section then
                // decides separately for each of the two entries whether to draw it.
                item(key = "entry_cards") {
                    // The card click re-reads video.houseInfo at tap time and does nothing if it has
                    // become null.
                    DetailEntryCardsSection(
                        card = video.houseInfo,
                        showShop = video.isMall,
                        onCardClick = { video.houseInfo?.let { onCardClick(it) } },
                        onShopClick = onShopClick,
                    )
                }
            }

            // 评论标题
            item(key = "comment_header") {
                // The header count goes through formatCount, so 1500 comments show as 1.5k.
                Text(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    text = "评论 ${formatCount(commentCount)}",
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                )
            }

            // 评论列表
            if (isLoading && comments.isEmpty()) {
                // 骨架屏
                items(5) {
                    // Five skeleton rows, each an avatar circle, a short name bar and a longer
                    // text bar, appear only while loading with no comments yet. Once any comment
                    // exists, the real list is shown even if loading continues.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        Box(modifier = Modifier.size(36.dp).clip(CircleShape).background(Color(0xFFE8E8E8)))
                        Spacer(modifier = Modifier.width(10.dp))
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Box(modifier = Modifier.height(13.dp).fillMaxWidth(0.2f).clip(RoundedCornerShape(2.dp)).background(Color(0xFFE8E8E8)))
                            Spacer(modifier = Modifier.height(4.dp))
                            Box(modifier = Modifier.height(15.dp).fillMaxWidth(0.8f).clip(RoundedCornerShape(2.dp)).background(Color(0xFFE8E8E8)))
                        }
                    }
                }
            } else if (comments.isEmpty()) {
                // After loading ends with no comments, the list gets a single empty item in place
                // of the comments.
                item {  }
            } else {
                // Comment ids are the lazy keys, so they must be unique within the list. onLike
                // passes the comment's current liked state rather than the new one, and onReply
                // only sets the reply target, which in turn focuses the input.
                items(comments, key = { it.id }) { comment ->
                    DetailCommentItem(
                        comment = comment,
                        onLike = { onCommentLike(comment.id, comment.isLiked) },
                        onReply = { replyingTo = comment },
                    )
                }
            }
        }

        // 底部输入条
        DetailInputBar(
            text = inputText,
            onTextChange = { inputText = it },
            replyingTo = replyingTo,
            onCancelReply = {
                replyingTo = null
                keyboardController?.hide()
            },
            onSend = {
                if (inputText.isNotBlank()) {
                    // Ids are strings converted to Int. A comment id that is not a number becomes
                    // 0, and a user id that is not a number becomes null. For example, comment id
                    // "57" with user id "u9" sends (57, text, null). Reply mode ends after the
                    // send.
                    if (replyingTo != null) {
                        onReplyComment(replyingTo!!.id.toIntOrNull() ?: 0, inputText, replyingTo!!.user.id.toIntOrNull())
                        replyingTo = null
                    } else {
                        // A new top-level comment is always sent with a null image Uri.
                        onSendComment(inputText, null)
                    }
                    // Both paths clear the draft and hide the keyboard. Blank input, such as
                    // spaces only, is ignored by the check above, which matches the input bar
                    // hiding its send button for blank text.
                    inputText = ""
                    keyboardController?.hide()
                }
            },
            focusRequester = focusRequester,
        )
    }
}

// === 详情区域：用户信息 ===
@Composable
internal fun DetailUserInfoSection(
    video: VideoInfo,
    isFollowed: Boolean,
    isSelf: Boolean = false,
    onFollowChanged: (Boolean) -> Unit,
    onUserClick: (String) -> Unit,
) {
    // The avatar falls back to the video cover when authorAvatar is empty, and to the default
    // avatar while loading or on error. Tapping the avatar or the name opens the author by
    // authorId. The follow control has three cases: nothing on the viewer's own video, a filled
    // button when not followed, and a grey button when followed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 头像
        AsyncImage(
            model = video.authorAvatar.ifEmpty { video.coverUrl },
            contentDescription = null,
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .clickable { onUserClick(video.authorId) },
            placeholder = painterResource(ImageResources.defaultAvatar),
            error = painterResource(ImageResources.defaultAvatar),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.width(12.dp))

        // 名字 + 粉丝数
        Column(modifier = Modifier.weight(1f)) {
            Text(
                modifier = Modifier.clickable { onUserClick(video.authorId) },
                text = "@${video.author}",
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The fan count line is left out entirely when the count is 0 or below.
            if (video.fansCount > 0) {
                Text(
                    text = "${formatCount(video.fansCount)}家粉",
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                )
            }
        }

        // 关注/取消关注
        if (!isSelf && !isFollowed) {
            // Shown only when the author is not followed. The tap passes false, the current
            // followed state, and leaves it to the caller to decide the new state.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFFFF2C55))
                    .clickable { onFollowChanged(false) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(text = "家粉", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
            }
        } else if (!isSelf) {
            // Followed case; the tap passes true, again the current state.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFFF5F5F5))
                    .clickable { onFollowChanged(true) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Text(
                    text = "已关注",
                    color = Color(0xFF999999),
                    fontSize = 13.sp,
                )
            }
        }
    }
}

// === 详情区域：描述（带话题解析） ===
@Composable
internal fun DetailDescriptionSection(
    video: VideoInfo,
    onTopicClick: (String) -> Unit,
) {
    // Builds one annotated string: the description with inline topics styled and tagged, followed
    // by the video's separate topic list.
    val desc = video.description
    val annotatedString = buildAnnotatedString {
        // Matches a "#" followed by one or more characters that are neither "#" nor whitespace. In
        // "Hi #trip#sea now", "#trip" and "#sea" are topics and "Hi " and " now" stay plain. A "#"
        // followed by a space is not matched and stays plain text.
        val topicRegex = "#[^#\\s]+".toRegex()
        var lastIdx = 0
        for (match in topicRegex.findAll(desc)) {
            // Copies the plain text between the previous match and this one; adjacent matches such
            // as "#trip#sea" leave no gap to copy.
            if (match.range.first > lastIdx) {
                append(desc.substring(lastIdx, match.range.first))
            }
            val topic = match.value
            // The annotation holds the topic with its "#", and that string is what onTopicClick
            // later receives.
            pushStringAnnotation(tag = "topic", annotation = topic)
            withStyle(SpanStyle(color = Color(0xFF5B7A9D), fontWeight = FontWeight.Medium)) {
                append(topic)
            }
            pop()
            // range.last is inclusive, so the next plain run starts one character after the match.
            lastIdx = match.range.last + 1
        }
        // Copies any text after the last topic; with no matches at all, this is the whole
        // description.
        if (lastIdx < desc.length) {
            append(desc.substring(lastIdx))
        }
        // The listed topics follow after a space, each given a "#" if it lacks one and followed by
        // a space. ["food", "#trip"] appends " #food #trip ". A topic that already appears in the
        // description is shown twice.
        if (video.topics.isNotEmpty()) {
            append(" ")
            video.topics.forEach { topic ->
                val tag = if (topic.startsWith("#")) topic else "#$topic"
                pushStringAnnotation(tag = "topic", annotation = tag)
                withStyle(SpanStyle(color = Color(0xFF5B7A9D), fontWeight = FontWeight.Medium)) {
                    append(tag)
                }
                pop()
                append(" ")
            }
        }
    }

    // A tap looks up topic annotations covering the tapped character offset. Taps on plain text
    // find none and do nothing.
    ClickableText(
        text = annotatedString,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        style = TextStyle(color = Color(0xFF333333), fontSize = 15.sp, lineHeight = 22.sp),
        onClick = { offset ->
            annotatedString.getStringAnnotations(
                tag = "topic", start = offset, end = offset
            ).firstOrNull()?.let { annotation ->
                onTopicClick(annotation.item)
            }
        },
    )
}

// === 详情区域：位置 ===
@Composable
internal fun DetailLocationSection(
    location: PublishedLocation,
    onLocationClick: (String, String, Double, Double) -> Unit,
) {
    // Uses the name, then the address, then the city, whichever is first non-empty. A name of ""
    // with address "X" shows "X".
    val name = location.name.ifEmpty { location.address.ifEmpty { location.city } }
    // With no text to show, the section draws nothing at all.
    if (name.isEmpty()) return

    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(4.dp))
            .clickable {
                // The tap does nothing unless both coordinates are non-zero. It passes the name
                // (or the address when the name is empty), then the address and the coordinates.
                if (location.lat != 0.0 && location.lng != 0.0) {
                    onLocationClick(
                        location.name.ifEmpty { location.address },
                        location.address,
                        location.lat,
                        location.lng
                    )
                }
            }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Default.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF5B7A9D),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = name, color = Color(0xFF5B7A9D), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// === 详情区域：入口卡片（卡片/商城） ===
@Composable
internal fun DetailEntryCardsSection(
    card: ContactInfo?,
    showShop: Boolean,
    onCardClick: () -> Unit,
    onShopClick: () -> Unit,
) {
    // Stacks up to two tappable entries 10 dp apart: the house card when one is given, and the
    // mall entry when showShop is true.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (card != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onCardClick() }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a cover URL the image and its spacer are both left out, and the text
                // starts at the card's edge.
                if (card.cover.isNotEmpty()) {
                    AsyncImage(
                        model = card.cover,
                        contentDescription = null,
                        modifier = Modifier
                            .size(72.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                }
                Column(modifier = Modifier.weight(1f)) {
                    // The title falls back to houseName when the card title is empty.
                    val title = card.title.ifEmpty { card.houseName }
                    Text(
                        text = title,
                        color = Color(0xFF333333),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The price line appears only for a positive price, which is divided by 100
                    // for display; a stored 12800 shows with 128 as the amount.
                    if (card.price > 0) {
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(
                                text = "¥${card.price / 100}",
                                color = Color(0xFFFF2C55),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Text(
                                text = "/晚",
                                color = Color(0xFF999999),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(bottom = 2.dp),
                            )
                        }
                    }
                    // The address line and its spacing are left out when the address is empty.
                    if (card.address.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(text = card.address, color = Color(0xFF999999), fontSize = 12.sp)
                    }
                }
            }
        }
        // The mall entry uses a fixed logo and fixed texts; a tap calls onShopClick with no
        // arguments.
        if (showShop) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onShopClick() }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(ImageResources.mallLogo),
                    contentDescription = "示例集市",
                    modifier = Modifier.size(40.dp),
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "示例集市", color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(text = "点击进入商城", color = Color(0xFF999999), fontSize = 12.sp)
                }
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFCCCCCC),
                )
            }
        }
    }
}

// === 评论 ===
@Composable
private fun DetailCommentItem(
    comment: Comment,
    onLike: () -> Unit,
    onReply: () -> Unit,
) {
    // Draws one comment row: the avatar, the name, the optional content, a row with time, reply
    // and like, and a preview of up to two replies.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        AsyncImage(
            model = comment.user.avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            placeholder = painterResource(ImageResources.defaultAvatar),
            error = painterResource(ImageResources.defaultAvatar),
        )
        Spacer(modifier = Modifier.width(10.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = comment.user.name,
                color = Color(0xFF999999),
                fontSize = 13.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))

            // Blank content, such as a comment holding only an image, draws no text and no spacing
            // below it.
            if (comment.content.isNotBlank()) {
                Text(
                    text = comment.content,
                    color = Color(0xFF333333),
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                )
                Spacer(modifier = Modifier.height(6.dp))
            }

            // 时间 + 回复 + 点赞
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The time and its spacing are left out when timeInfo is blank.
                if (comment.timeInfo.isNotBlank()) {
                    Text(text = comment.timeInfo, color = Color(0xFFBBBBBB), fontSize = 12.sp)
                    Spacer(modifier = Modifier.width(12.dp))
                }
                Text(
                    text = "回复",
                    modifier = Modifier.clickable { onReply() },
                    color = Color(0xFFBBBBBB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(modifier = Modifier.weight(1f))
                // The like area has no ripple: indication is null, with its own remembered
                // interaction source. The icon picks the filled or the outlined resource from
                // isLiked.
                Row(
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onLike,
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(if (comment.isLiked) IconResources.likeFilled else IconResources.like),
                        contentDescription = "点赞",
                        modifier = Modifier.size(16.dp),
                        tint = Color.Unspecified,
                    )
                    // The count is hidden at 0, and it turns pink when the comment is liked.
                    if (comment.likeCount > 0) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = formatCount(comment.likeCount),
                            color = if (comment.isLiked) Color(0xFFFF2C55) else Color(0xFFBBBBBB),
                            fontSize = 12.sp,
                        )
                    }
                }
            }

            // 二级回复
            if (comment.replies.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF7F7F7), RoundedCornerShape(4.dp))
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Only the first two replies in the list are shown, each as the bold author
                    // name followed by its content.
                    comment.replies.take(2).forEach { reply ->
                        Text(
                            text = buildAnnotatedString {
                                withStyle(SpanStyle(color = Color(0xFF666666), fontWeight = FontWeight.Bold)) {
                                    append(reply.user.name)
                                }
                                append("：${reply.content}")
                            },
                            color = Color(0xFF333333),
                            fontSize = 13.sp,
                            lineHeight = 18.sp,
                        )
                    }
                    // Uses replyCount rather than the size of the replies list, so the "view all"
                    // line appears whenever the total exceeds two, even if fewer replies were
                    // loaded.
                    if (comment.replyCount > 2) {
                        Text(
                            text = "查看全部${comment.replyCount}条回复 >",
                            color = Color(0xFF5B7A9D),
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
            }
        }
    }
}

// === 输入条 ===
@Composable
private fun DetailInputBar(
    text: String,
    onTextChange: (String) -> Unit,
    replyingTo: Comment?,
    onCancelReply: () -> Unit,
    onSend: () -> Unit,
    focusRequester: FocusRequester,
) {
    // In reply mode a banner above the field names the target, and its close icon calls
    // onCancelReply.
    Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        if (replyingTo != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF5F5F5))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "回复 @${replyingTo.user.name}",
                    color = Color(0xFF666666),
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    Icons.Default.Close,
                    contentDescription = "取消回复",
                    modifier = Modifier.size(16.dp).clickable { onCancelReply() },
                    tint = Color(0xFF999999),
                )
            }
        }

        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF5F5F5))

        // Since the sheet removes its content insets, this row pads itself. navigationBarsPadding
        // comes first, so imePadding adds only the part of the keyboard inset beyond the
        // navigation bar, and the field sits just above the keyboard.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .navigationBarsPadding()
                .imePadding(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 输入框
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFFF5F5F5), RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(color = Color(0xFF333333), fontSize = 14.sp),
                cursorBrush = SolidColor(Color(0xFFFF2C55)),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder shows only while the text is empty and names the reply
                        // target in reply mode. The inner field is drawn on top of it.
                        if (text.isEmpty()) {
                            Text(
                                text = if (replyingTo != null) "回复 @${replyingTo.user.name}" else "善言善语，广交好友",
                                color = Color(0xFF999999),
                                fontSize = 14.sp,
                            )
                        }
                        innerTextField()
                    }
                }
            )

            Spacer(modifier = Modifier.width(8.dp))
            Icon(painter = painterResource(IconResources.image), contentDescription = "图片", modifier = Modifier.size(24.dp), tint = Color(0xFF666666))
            Spacer(modifier = Modifier.width(8.dp))
            Icon(painter = painterResource(IconResources.emoji), contentDescription = "表情", modifier = Modifier.size(24.dp), tint = Color(0xFF666666))

            // The send button appears only for non-blank text; whitespace-only input gives no way
            // to send.
            if (text.isNotBlank()) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "发送",
                    modifier = Modifier.clickable(onClick = onSend),
                    color = Color(0xFFFF2C55),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// === 工具函数 ===
private fun formatCount(count: Int): String = when {
    // Counts of 10000 or more are divided by 10000 and shown with one decimal and a "w" suffix, so
    // 12345 becomes "1.2w". String.format uses the default locale, so the decimal separator
    // follows the device.
    count >= 10000 -> String.format("%.1fw", count / 10000f)
    // Counts from 1000 up are shown with one decimal and a "k" suffix, so 1500 becomes "1.5k".
    // 9999 rounds to "10.0k" because 9.999 is printed with one decimal. Smaller values, including
    // negatives, are printed as they are.
    count >= 1000 -> String.format("%.1fk", count / 1000f)
    else -> count.toString()
}
