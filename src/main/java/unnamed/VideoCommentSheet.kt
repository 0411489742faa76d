/*
 * Shows a short-video comment panel in a modal bottom sheet, with a comment list, nested replies,
 * likes and one input bar for text plus a single image. VideoCommentSheet decides whether the
 * sheet is shown and how tall it is, turns the sheet's drag offset into a 0–1 progress value for
 * the caller, and passes data and callbacks down to VideoCommentContent. VideoCommentContent keeps
 * the draft text, the reply target and the picked image, draws each entry with CommentItem (nested
 * replies through ReplyItem), and sends through CommentInputSection, choosing between the comment
 * and reply callbacks. Data changes leave only through callbacks, so the caller must pass updated
 * comment lists and loading ids back in. Int.formatCount shortens every displayed count.
 */
package unnamed

import android.net.Uri
import com.renlavo.xer.data.model.Comment
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

@Composable
fun CommentInputSection(
    inputText: String,
    onInputChange: (String) -> Unit,
    replyingTo: Comment? = null,
    onClearReply: () -> Unit = {},
    onSend: () -> Unit,
    focusRequester: FocusRequester = remember { FocusRequester() },
    selectedImage: Uri? = null,
    onImageSelected: (Uri) -> Unit = {},
    onImageDelete: () -> Unit = {},
) {
    // 图片选择
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { onImageSelected(it) }
    }

    // The style is rebuilt on each recomposition; it sets only color and size, and the field's
    // other text attributes keep their defaults.
    val likeInputTextStyle = TextStyle(color = Color.Black, fontSize = 14.sp)
    // An image alone is enough to send; whitespace-only text with no image does not count as
    // content.
    val canSend = inputText.isNotBlank() || selectedImage != null
    // imePadding on the whole column lifts the reply strip, the image preview and the input row
    // together above the soft keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF5F5F5)) // 浅灰色背景
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 回复提示条
        if (replyingTo != null) {
            // The reply strip is shown only while a target is set; its weighted label takes the
            // remaining width so the close icon stays at the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFE0E0E0))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "回复 @${replyingTo.user.name}",
                    modifier = Modifier.weight(1f),
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
                // Tapping the close icon only reports the request; the strip disappears once the
                // caller sets replyingTo back to null.
                Icon(
                    Icons.Default.Close,
                    contentDescription = "取消回复",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable { onClearReply() },
                    tint = Color.Gray,
                )
            }
        }
        // 已选图片预览条
        if (selectedImage != null) {
            // Preview of the picked image; the delete badge sits in the same Box, aligned to the
            // thumbnail's top-end corner.
            Box(modifier = Modifier.padding(start = 16.dp, top = 8.dp)) {
                AsyncImage(
                    model = selectedImage,
                    contentDescription = "已选图片",
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop
                )
                Icon(
                    Icons.Default.Close,
                    contentDescription = "删除图片",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                        .padding(2.dp)
                        .clickable { onImageDelete() },
                    tint = Color.White
                )
            }
        }

        // 输入区域
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field shows inputText and nothing else, so characters appear only after
            // onInputChange feeds them back. The focusRequester lets the caller focus this field
            // from code, as the reply flow does.
            BasicTextField(
                value = inputText,
                onValueChange = onInputChange,
                modifier = Modifier
                    .weight(1f)
                    .background(Color(0xFFE8E8E8), RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .focusRequester(focusRequester),
                textStyle = likeInputTextStyle,
                cursorBrush = SolidColor(Color.Black),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder test uses isEmpty, not isBlank, so typing only spaces
                        // already hides it; while replying it names the target user instead of the
                        // default prompt.
                        if (inputText.isEmpty()) {
                            Text(
                                text = if (replyingTo != null) "回复 @${replyingTo.user.name}" else "善言善语，广交好友",
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                        }
                        // innerTextField has to be called inside the decoration box, otherwise
                        // neither the typed text nor the cursor is drawn.
                        innerTextField()
                    }
                }
            )

            Spacer(modifier = Modifier.width(8.dp))

            // 图片图标
            Icon(
                painter = painterResource(id = IconResources.ic_image),
                contentDescription = "图片",
                modifier = Modifier
                    .size(24.dp)
                    .clickable { imagePicker.launch("image/*") },
                tint = Color.Gray
            )

            Spacer(modifier = Modifier.width(8.dp))

            // Send button: clicks are ignored unless canSend holds, so the onSend callback is
            // never reached for empty input from here.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (inputText.isNotBlank()) Color(0xFFFF2D55) else Color(0xFFCCCCCC))
                    .clickable(enabled = canSend) { onSend() }
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            ) {
                Text(
                    text = "发布",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

// 评论项（支持多级回复按钮）
@Composable
fun CommentItem(
    comment: Comment,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onExpandReplies: () -> Unit = {},
    isLoadingReplies: Boolean = false,
) {
    // Expansion is local UI state keyed by comment.id, so if this composable is given a different
    // comment its reply list starts collapsed instead of inheriting the old state.
    var isRepliesExpanded by remember(comment.id) { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 头像
        AsyncImage(
            model = comment.user.avatarUrl,
            contentDescription = null,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.Gray),
            placeholder = painterResource(AppDrawables.ic_default_avatar),
            error = painterResource(AppDrawables.ic_default_avatar),
            contentScale = ContentScale.Crop
        )

        // Fixed gap between the 36 dp avatar and the text column, which takes all remaining width
        // through weight(1f).
        Spacer(modifier = Modifier.width(12.dp))

        // 评论内容
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 用户名
            Text(
                text = comment.user.name,
                modifier = Modifier.clickable { onReplyClick() },
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )

            // 时间
            Text(
                text = comment.timeInfo,
                color = Color.Gray,
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(6.dp))

            // 评论文本
            if (comment.content.isNotBlank()) {
                // Blank content is skipped so an image-only comment has no empty text line; the
                // text is clickable as a reply shortcut, like the user name above.
                Text(
                    text = comment.content,
                    modifier = Modifier.clickable { onReplyClick() },
                    color = Color.Black,
                    fontSize = 15.sp,
                    lineHeight = 20.sp
                )
            }

            // 评论图片（可选）
            if (comment.images.isNotEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                // Attached images scroll sideways in a single row, each a fixed 120 dp square
                // cropped to fill.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    comment.images.forEach { imgUrl ->
                        AsyncImage(
                            model = imgUrl,
                            contentDescription = "评论图片",
                            modifier = Modifier
                                .size(120.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFFF0F0F0)),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 操作按钮
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 回复按钮
                Icon(
                    painter = painterResource(id = IconResources.ic_reply),
                    contentDescription = "回复",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { onReplyClick() },
                    tint = Color.Unspecified
                )

                // 点赞按钮（带数量）
                val interactionSource = remember { MutableInteractionSource() }
                // A plain interaction source with indication set to null keeps the like area
                // clickable but removes the ripple.
                Row(
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) { onLikeClick() },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The tint switches to the highlight color when isLiked; Color.Unspecified
                    // keeps the drawable's own colors.
                    Icon(
                        painter = painterResource(id = IconResources.ic_like),
                        contentDescription = "点赞",
                        modifier = Modifier.size(20.dp),
                        tint = if (comment.isLiked) Color(0xFFFF2D55) else Color.Unspecified
                    )
                    // The count is hidden at zero; from 1000 up it is shortened, e.g. 1500 shows
                    // as "1.5k".
                    if (comment.likeCount > 0) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = comment.likeCount.formatCount(),
                            color = Color.Gray,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            // 二级评论列表
            if (comment.replies.isNotEmpty() || comment.replyCount > 0) {
                // The reply box appears when replies are loaded or replyCount is positive, so
                // replyCount 3 with no loaded replies still shows a box holding only the "view
                // all" link.
                Spacer(modifier = Modifier.height(12.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color(0xFFF5F5F5),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // totalCount takes the larger of replyCount and the loaded list, so it never
                    // reads lower than what is shown: replyCount 5 with 2 loaded gives 5,
                    // replyCount 0 with 3 loaded gives 3.
                    val totalCount = maxOf(comment.replyCount, comment.replies.size)
                    // 默认显示2条，点击展开显示全部
                    val repliesToShow = if (isRepliesExpanded) comment.replies else comment.replies.take(2)

                    // Each reply row calls this item's onReplyClick, so tapping a reply targets
                    // the comment passed to CommentItem, not the reply itself.
                    repliesToShow.forEach { reply ->
                        ReplyItem(reply, onClick = onReplyClick)
                    }

                    // 加载中指示器
                    if (isLoadingReplies) {
                        // The loader depends only on isLoadingReplies from the caller and appears
                        // below whatever replies are already drawn.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(12.dp),
                                strokeWidth = 1.5.dp,
                                color = Color.Gray
                            )
                            Text(
                                text = "加载回复中...",
                                color = Color.Gray,
                                fontSize = 12.sp
                            )
                        }
                    }

                    // The toggle appears only when totalCount is above 2, the number shown while
                    // collapsed; with 2 or fewer everything is already visible. Example: 5 in
                    // total shows 2 rows and "查看全部5条回复 >".
                    if (!isRepliesExpanded && totalCount > 2) {
                        Text(
                            text = "查看全部${totalCount}条回复 >",
                            modifier = Modifier.clickable {
                                // Local state flips first so already loaded replies appear at
                                // once; the caller is then asked to load more through
                                // onExpandReplies.
                                isRepliesExpanded = true
                                onExpandReplies()
                            },
                            color = Color(0xFF5B7A9D),
                            fontSize = 12.sp
                        )
                    } else if (isRepliesExpanded && totalCount > 2) {
                        Text(
                            text = "收起回复",
                            modifier = Modifier.clickable {
                                // Collapsing only trims the view back to two rows; loaded replies
                                // stay in the list and no callback fires.
                                isRepliesExpanded = false
                            },
                            color = Color(0xFF5B7A9D),
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}

// 二级回复项：用户名 + 回复内容
@Composable
fun ReplyItem(
    reply: Comment,
    onClick: () -> Unit = {},
) {
    // One nested reply drawn as a single row, the user name followed by the content after a
    // full-width colon; the whole row is one click target.
    Row(
        modifier = Modifier.clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = reply.user.name,
            color = Color(0xFF1E88E5),
            fontSize = 13.sp
        )
        Text(
            text = "：${reply.content}",
            color = Color.Black.copy(alpha = 0.85f),
            fontSize = 13.sp
        )
    }
}

/**
 * Standalone like control with the count under the heart; unlike the count in CommentItem, this
 * one is shown even at 0. The heart animates to 1.2 times its size when liked and back to 1.0 when
 * not, and clicks draw no ripple because indication is null.
 */
@Composable
fun CommentLikeButton(
    isLiked: Boolean,
    likeCount: Int,
    onClick: () -> Unit
) {
    val scale by animateFloatAsState(
        targetValue = if (isLiked) 1.2f else 1.0f,
        label = "likeScale"
    )
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier.clickable(
            interactionSource = interactionSource,
            indication = null
        ) {
            onClick()
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Rounded.Favorite,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .scale(scale),
            tint = if (isLiked) Color(0xFFFF2D55) else Color.Gray
        )
        Spacer(modifier = Modifier.height(2.dp))
        // formatCount keeps this label short, e.g. 12345 appears as "1.2w".
        Text(
            text = likeCount.formatCount(),
            color = Color.Gray,
            fontSize = 11.sp
        )
    }
}

// 格式化点赞数
fun Int.formatCount(): String {
    // Shortens counts to one decimal: 10000 and above become units of ten thousand with a "w"
    // suffix, 1000 and above become thousands with "k", e.g. 12345 gives "1.2w" and 1500 gives
    // "1.5k". Anything under 1000, negatives included, prints unchanged. String.format follows the
    // default locale, so the decimal separator can differ between devices.
    return when {
        // The larger threshold is checked first; otherwise every value from 10000 up would fall
        // into the "k" branch.
        this >= 10000 -> String.format("%.1fw", this / 10000f)
        this >= 1000 -> String.format("%.1fk", this / 1000f)
        else -> this.toString()
    }
}


/**
 * 短视频评论面板内容
 *
 * @param commentCount 评论总数
 * @param comments 评论列表
 * @param onDismiss 关闭面板
 * @param onSendComment 发送评论回调
 * @param onLikeComment 点赞评论回调
 * @param onExpandReplies 展开回复回调
 * @param onReplyComment 回复评论或回复回复回调
 */
@Composable
fun VideoCommentContent(
    commentCount: Int,
    comments: List<Comment>,
    onDismiss: () -> Unit,
    onSendComment: (String, Uri?) -> Unit,
    onLikeComment: (String) -> Unit,
    onExpandReplies: (String) -> Unit,
    loadingSecondLevelCommentIds: Set<String>,
    onReplyComment: (String, String, String, Uri?) -> Unit,
    isExpanded: Boolean = false,
    onToggleExpand: () -> Unit = {},
) {
    // 用于回复状态管理
    var inputText by remember { mutableStateOf("") }
    // Reply target, draft and picked image live only here; they vanish when this composable leaves
    // composition, and only the final send is reported upward.
    var replyingTo by remember { mutableStateOf<Comment?>(null) }
    var selectedImage by remember { mutableStateOf<Uri?>(null) }
    val focusRequester = remember { FocusRequester() }
    // The controller can be null, so every keyboard call below is a safe call that may do nothing.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Runs only when replyingTo changes to a different value; for a non-null target it waits 100
    // ms, then focuses the input field and asks for the keyboard. Clearing the target does nothing
    // here, since onClearReply hides the keyboard itself.
    LaunchedEffect(replyingTo) {
        if (replyingTo != null) {
            delay(100)
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
    // The list gets the space left by weight(1f), which keeps the title at the top and the input
    // bar at the bottom of whatever height the parent gives.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题区域
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // 居中标题
            Text(
                text = "共${commentCount.formatCount()}条评论",
                modifier = Modifier.align(Alignment.Center),
                color = Color.Black,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )

            // 右上角按钮（展开 + 关闭）
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 展开/收起按钮
                Icon(
                    painter = painterResource(
                        id = if (isExpanded) AppDrawables.ic_collapse else AppDrawables.ic_expand
                    ),
                    contentDescription = if (isExpanded) "收起" else "展开",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { onToggleExpand() },
                    tint = Color.Unspecified
                )

                // The close icon calls onDismiss directly; it resets neither sheet progress nor
                // the expand state here.
                Icon(
                    Icons.Default.Close,
                    contentDescription = "关闭",
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { onDismiss() },
                    tint = Color.Black
                )
            }
        }


        // 分割线
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(Color.Black.copy(alpha = 0.1f))
        )

        // 评论列表
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // An empty list becomes one placeholder item instead of comments.
            if (comments.isEmpty()) {
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "还没有评论，来发表第一条评论吧",
                            color = Color.Gray,
                            fontSize = 14.sp
                        )
                    }
                }
            } else {
                // Items are keyed by comment.id, so ids must be unique within comments, because
                // LazyColumn rejects duplicate keys; the keys also keep each item's remembered
                // expand state with its comment when the list changes.
                items(
                    items = comments,
                    key = { it.id }, // 稳定的key，包含id用于区分同名评论
                ) { comment ->
                    if (comment.parentCommentId != null) {
                        // 二级评论（回复）
                        val isLoading = loadingSecondLevelCommentIds.contains(comment.id)
                        // Entries with a parentCommentId are replies listed at top level; they can
                        // be liked and answered, but their expand callback is a no-op here.
                        CommentItem(
                            comment = comment,
                            onLikeClick = { onLikeComment(comment.id) },
                            onReplyClick = {
                                // 设置为回复二级评论状态
                                replyingTo = comment
                            },
                            onExpandReplies = {},
                            isLoadingReplies = isLoading,
                        )
                    } else {
                        // 一级评论
                        val isLoading = loadingSecondLevelCommentIds.contains(comment.id)
                        // Top-level comments forward expansion to the caller with their own id;
                        // both branches look up their loading flag by comment id in
                        // loadingSecondLevelCommentIds.
                        CommentItem(
                            comment = comment,
                            onLikeClick = { onLikeComment(comment.id) },
                            onReplyClick = {
                                // 设置为回复一级评论状态
                                replyingTo = comment
                            },
                            onExpandReplies = { onExpandReplies(comment.id) },
                            isLoadingReplies = isLoading,
                        )
                    }
                }
            }
        }

        // 输入区（评论和回复共用）
        CommentInputSection(
            inputText = inputText,
            onInputChange = { inputText = it },
            replyingTo = replyingTo,
            onClearReply = {
                replyingTo = null
                keyboardController?.hide()
            },
            onSend = {
                if (inputText.isNotBlank() || selectedImage != null) {
                    // Reply path: reports the target's id as parent, then the draft, the target
                    // user's id and the image, and clears the target so the next send is a plain
                    // comment. The outer check repeats canSend, so blank text without an image is
                    // ignored here as well.
                    if (replyingTo != null) {
                        // 回复评论或回复回复：调用 onReplyComment 回调
                        onReplyComment(
                            replyingTo!!.id,        // 父评论ID
                            inputText,              // 回复内容
                            replyingTo!!.user.id,  // sourceId
                            selectedImage           // 选中的图片
                        )
                        replyingTo = null
                    } else {
                        // 评论视频：调用 onSendComment 回调
                        onSendComment(inputText, selectedImage)
                    }
                    // Both paths end here: draft and image are cleared and the keyboard hidden,
                    // leaving the bar empty for the next entry.
                    inputText = ""
                    selectedImage = null
                    keyboardController?.hide()
                }
            },
            focusRequester = focusRequester,
            selectedImage = selectedImage,
            onImageSelected = { selectedImage = it },
            onImageDelete = { selectedImage = null }
        )
    }
}

/**
 * 短视频评论面板（底部抽屉样式）
 *
 * @param isVisible 是否显示评论面板
 * @param commentCount 评论总数
 * @param comments 评论列表
 * @param onDismiss 关闭面板
 * @param onSendComment 发送评论回调
 * @param onLikeComment 点赞评论回调
 * @param onExpandReplies 展开回复回调
 * @param onReplyComment 回复评论或回复回复回调
 * @param onSheetProgressChanged 面板进度变化回调（0f-1f），用于通知底部导航栏动画
 */
@Composable
fun VideoCommentSheet(
    isVisible: Boolean,
    commentCount: Int,
    comments: List<Comment>,
    onDismiss: () -> Unit,
    onSendComment: (String, Uri?) -> Unit,
    onLikeComment: (String) -> Unit,
    onExpandReplies: (String) -> Unit = {},
    loadingSecondLevelCommentIds: Set<String> = emptySet(),
    onReplyComment: (String, String, String, Uri?) -> Unit = { _, _, _, _ -> },
    onSheetProgressChanged: (Float) -> Unit = {},
) {
    // showSheet decides whether ModalBottomSheet is composed at all; on close it lags behind
    // isVisible so the slide-out can finish before the sheet is removed.
    var showSheet by remember { mutableStateOf(false) }
    // Selects the target height; the dismiss handlers below and the isVisible effect reset it, so
    // the sheet comes back at the smaller height.
    var isExpanded by remember { mutableStateOf(false) } // 展开状态：false=收起(半屏)，true=展开(全屏)
    // Configuration and density turn the screen height from dp into pixels, the unit requireOffset
    // reports, for the progress math below.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 动画：根据展开状态在0.67和0.92之间切换
    // 收起=半屏(0.67)，展开=全屏(0.92)
    val sheetHeightFraction by animateFloatAsState(
        targetValue = if (isExpanded) 0.92f else 0.67f, // 展开=全屏，收起=半屏
        label = "commentSheetHeight"
    )

    // 获取屏幕高度用于计算拖拽进度
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }

    // 监听侧滑手势
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { sheetValue ->
            // 当用户尝试完全关闭sheet时，触发收回导航栏动画
            if (sheetValue == SheetValue.Hidden) {
                // Swiping to hidden counts as a dismiss: progress goes to 0, the expand state is
                // reset and the caller is told. Both branches return true, so no change is ever
                // refused; this lambda only observes.
                onSheetProgressChanged(0f)
                isExpanded = false // 重置展开状态
                onDismiss()
                true
            } else {
                true
            }
        }
    )

    // 当isVisible变化时控制Sheet显示/隐藏
    LaunchedEffect(isVisible) {
        // True composes the sheet. False with the sheet up suspends in hide() until the slide-out
        // ends, then reports 0 progress, resets the size and removes the sheet; if the sheet was
        // never shown, 0 is still reported so the caller starts from a known value.
        if (isVisible) {
            showSheet = true
        } else {
            if (showSheet) {
                sheetState.hide()
                onSheetProgressChanged(0f)
                isExpanded = false // 重置展开状态
                showSheet = false
            } else {
                onSheetProgressChanged(0f)
            }
        }
    }

    // 监听Sheet拖动过程，计算导航栏应该隐藏的程度
    // 使用 requireOffset() 获取偏移量
    LaunchedEffect(showSheet, screenHeightPx) {
        // Collection runs only while the sheet is composed and restarts when the screen height key
        // changes; a non-positive height is skipped because the ratio below would be meaningless.
        if (!showSheet) return@LaunchedEffect
        if (screenHeightPx <= 0f) return@LaunchedEffect
        // 部分展开时的目标偏移量（屏幕高度 * 0.67）
        val targetPartialOffset = (screenHeightPx * 0.67f).coerceAtLeast(1f)
        // 监听 Sheet 偏移，用 snapshotFlow 持续响应拖拽；requireOffset() 在初始化完成前会抛异常，runCatching 忽略到第一次成功为止
        snapshotFlow {
            // Progress maps the offset linearly from the full screen height (0) to 67% of it (1),
            // clamped. Example: 2000 px gives a target of 1340; offset 2000 gives 0, 1670 gives
            // 0.5, 1340 or less gives 1. distinctUntilChanged keeps the callback from firing for
            // unchanged values.
            runCatching { sheetState.requireOffset() }.getOrNull()
        }.filterNotNull()
            .map { offset ->
                // 隐藏(offset 接近 screenHeightPx)为 0，部分展开(offset 接近 targetPartialOffset)为 1
                (1f - ((offset - targetPartialOffset) / (screenHeightPx - targetPartialOffset)))
                    .coerceIn(0f, 1f)
            }
            .distinctUntilChanged()
            .collect { progress -> onSheetProgressChanged(progress) }
    }

    // While showSheet is false nothing is composed, so the content's draft, reply target and
    // picked image are discarded between openings.
    if (showSheet) {
        // A transparent scrim keeps the video behind visible and no drag handle is drawn; zero
        // content insets leave the input bar to apply its own keyboard and navigation bar padding.
        ModalBottomSheet(
            onDismissRequest = {
                onSheetProgressChanged(0f)
                isExpanded = false // 重置展开状态
                onDismiss()
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = 16.dp,
                topEnd = 16.dp
            ),
            containerColor = Color.White,
            scrimColor = Color.Transparent,
            dragHandle = null,
            contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        ) {
            // 当BottomSheet打开且评论面板显示时，使用BackHandler来捕获返回手势
            // BackHandler会拦截返回手势，防止其传递到其他层
            BackHandler(
                enabled = true // BottomSheet显示时总是启用BackHandler
            ) {
                // 处理返回手势，触发收回导航栏动画然后关闭评论面板
                onSheetProgressChanged(0f)
                // Back handling repeats the other dismiss paths: zero progress, smaller height,
                // caller notified.
                isExpanded = false // 重置展开状态
                onDismiss()
            }

            // sheetHeightFraction animates toward 0.92 when expanded and 0.67 otherwise, and
            // fillMaxHeight applies it to the height available to the sheet, so toggling resizes
            // the panel smoothly instead of jumping.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(sheetHeightFraction) // 根据展开状态动态设置高度
            ) {
                // onDismiss is passed through unchanged, so the inner close icon depends on the
                // caller turning isVisible false to trigger the reset in the isVisible effect; the
                // expand toggle only flips isExpanded here.
                VideoCommentContent(
                    commentCount = commentCount,
                    comments = comments,
                    onDismiss = onDismiss,
                    onSendComment = onSendComment,
                    onLikeComment = onLikeComment,
                    onExpandReplies = onExpandReplies,
                    loadingSecondLevelCommentIds = loadingSecondLevelCommentIds,
                    onReplyComment = onReplyComment,
                    isExpanded = isExpanded,
                    onToggleExpand = { isExpanded = !isExpanded }
                )
            }
        }
    }
}
