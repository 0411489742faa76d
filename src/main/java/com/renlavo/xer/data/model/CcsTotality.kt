package com.renlavo.xer.data.model

/**
 * 收藏/评论/分享/点赞总数响应数据
 */
data class CcsTotality(
    val collectTotality: Int,
    val commentTotality: Int,
    val shareTotality: Int,
    val likesTotality: Int = 0
)
