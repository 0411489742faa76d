package com.renlavo.xer.data.model

/**
 * 帖子详情聚合响应
 */
data class NoteDetailResponse(
    val ccsTotalityMap: CcsTotality?,
    val houseMap: Map<String, Any>?,
    val forumNoteMap: ForumNoteInfo?,
    val userMap: NoteUserInfo?,
    val follow: Int,
    val forumTopicIdList: List<NoteTopicInfo>?,
    val forumNoteImgList: List<NoteMedia>?,
    val houseList: List<HouseInfo>?
)
