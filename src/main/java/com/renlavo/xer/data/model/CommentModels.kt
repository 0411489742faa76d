/*
 * Maps comment API items into UI Comment objects. A main comment becomes one Comment whose replies
 * list is built from its nested reply items, and a standalone reply maps on its own. Reply text
 * gets a prefix naming the replied-to user when one is present. Creation timestamps in
 * milliseconds become relative Chinese time labels. Most missing fields fall back to empty
 * strings, zero or empty lists instead of failing.
 */
package com.renlavo.xer.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 评论接口返回数据 -> UI Comment 映射。
 *
 * - `orderId`：评论所属订单 id，对应 [Comment.orderId]。
 * - `id`：主评论 id，作为 Comment.id，同时作为其回复的 parentCommentId。
 * - `levelTwoCommentId`：回复自身的 id → Comment.id。
 * - `LevelTwoCommentItem.commentId`：回复所属的主评论 id → Comment.parentCommentId。
 *
 * 一条主评论（`ApiCommentItem`）可能携带 `forumNoteComment`（回复列表），
 * 一条回复（`LevelTwoCommentItem`）是独立的 Comment 条目。
 */
fun ApiCommentItem.toUiComment(): Comment {
    // Each reply's parentCommentId and orderId come from this main comment, not from fields on the
    // reply.
    val replyComments: List<Comment> = forumNoteComment.orEmpty().map { reply ->
        Comment(
            id = reply.levelTwoCommentId?.toString().orEmpty(),
            user = CommentUser(
                id = reply.uId?.toString().orEmpty(),
                name = reply.userName.orEmpty(),
                avatarUrl = "",
                isAuthor = false,
            ),
            content = buildReplyContent(reply),
            timeInfo = "",
            parentCommentId = this.id.toString(),
            orderId = this.orderId,
        )
    }

    // Only non-blank picture URLs are kept, and a null media list gives an empty list.
    val imageUrls: List<String> = commentMediumList?.mapNotNull { medium ->
        medium.pictureUrl?.takeIf { it.isNotBlank() }
    } ?: emptyList()

    // A comment counts as a consumption review only when orderId is positive. Like or reply totals
    // that are not numeric become 0.
    return Comment(
        id = this.id.toString(),
        user = CommentUser(
            id = userId?.toString().orEmpty(),
            name = userName.orEmpty(),
            avatarUrl = headImgPath.orEmpty(),
            isAuthor = false,
        ),
        content = commentContent.orEmpty(),
        replies = replyComments,
        rating = 0f,
        tags = buildList {
            // The nights tag is added only for a non-blank value. For example, "2" gives "入住2晚";
            // otherwise tags stays empty.
            numberNight?.takeIf { it.isNotBlank() }?.let { add("入住${it}晚") }
        },
        timeInfo = formatCommentTime(createTime),
        isLiked = commentLikesId?.isNotBlank() ?: false,
        likeCount = commentlikesTotality?.toIntOrNull() ?: 0,
        replyCount = totalComments?.toIntOrNull() ?: 0,
        images = imageUrls,
        isConsumptionReview = (orderId ?: 0) > 0,
        orderId = orderId,
    )
}

/**
 * Standalone reply: parentCommentId may be null and no orderId is set.
 */
fun LevelTwoCommentItem.toUiComment(): Comment = Comment(
    id = levelTwoCommentId?.toString().orEmpty(),
    user = CommentUser(
        id = uId?.toString().orEmpty(),
        name = userName.orEmpty(),
        avatarUrl = "",
        isAuthor = false,
    ),
    content = buildReplyContent(this),
    timeInfo = "",
    parentCommentId = commentId?.toString(),
)

private fun buildReplyContent(reply: SecondLevelComment): String {
    val target = reply.quiltUserName
    val body = reply.commentContent.orEmpty()
    return if (!target.isNullOrBlank()) "回复 @${target}：$body" else body
}

private fun buildReplyContent(reply: LevelTwoCommentItem): String {
    val target = reply.quiltUserName
    val body = reply.commentContent.orEmpty()
    return if (!target.isNullOrBlank()) "回复 @${target}：$body" else body
}

/** 把时间戳（毫秒）格式化为用户友好的相对时间；无法解析时原样返回。 */
private fun formatCommentTime(createTime: String?): String {
    if (createTime.isNullOrBlank()) return ""
    // Input that is not numeric is returned unchanged rather than formatted.
    val timestampMillis = createTime.toLongOrNull() ?: return createTime
    // A future timestamp gives a negative difference, so it falls into the "刚刚" branch.
    val diffMillis = System.currentTimeMillis() - timestampMillis
    return when {
        diffMillis < TimeUnit.MINUTES.toMillis(1) -> "刚刚"
        // The unit conversions truncate. A 90-minute difference reaches the hours branch and shows
        // "1小时前".
        diffMillis < TimeUnit.HOURS.toMillis(1) ->
            "${TimeUnit.MILLISECONDS.toMinutes(diffMillis)}分钟前"
        diffMillis < TimeUnit.DAYS.toMillis(1) ->
            "${TimeUnit.MILLISECONDS.toHours(diffMillis)}小时前"
        // Differences of seven days or more switch to absolute dates.
        diffMillis < TimeUnit.DAYS.toMillis(7) ->
            "${TimeUnit.MILLISECONDS.toDays(diffMillis)}天前"
        else -> {
            val date = Date(timestampMillis)
            val thisYear = SimpleDateFormat("yyyy", Locale.CHINA)
                .format(Date())
            val targetYear = SimpleDateFormat("yyyy", Locale.CHINA)
                .format(date)
            // If the year matches the current year, only month and day are shown; otherwise year
            // and month are shown.
            if (thisYear == targetYear) {
                SimpleDateFormat("MM月dd日", Locale.CHINA).format(date)
            } else {
                SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(date)
            }
        }
    }
}
