package com.renlavo.xer.data.model

/**
 * 评论条目（API 评论列表项）
 */
data class ApiCommentItem(
    val id: Int,
    val userId: Int?,
    val userName: String?,
    val headImgPath: String?,
    val commentContent: String?,
    val createTime: String?,
    val commentlikesTotality: String?,
    val commentLikesId: String?,
    val commentPicture: String?,
    val totalComments: String?,
    val orderId: Int?,
    val numberNight: String?,
    val placeOrderTime: String?,
    val commentMediumList: List<CommentMedium>?,
    val forumNoteComment: List<SecondLevelComment>?
)
