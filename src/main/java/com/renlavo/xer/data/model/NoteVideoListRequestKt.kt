@file:JvmName("NoteVideoListRequestKt")

package com.renlavo.xer.data.model

/**
 * 将视频详情转换为动态详情结构。
 */
fun NoteVideoDetail.toNoteDetailResponse(): NoteDetailResponse {
    // Null counters, collect, follow and topicId become 0, fans falls back to userFansNum, and
    // publishType is always 2 for converted notes.
    return NoteDetailResponse(
        ccsTotalityMap = CcsTotality(
            collectTotality ?: 0,
            commentTotality ?: 0,
            shareTotality ?: 0,
            likesTotality ?: 0
        ),
        houseMap = houseMap,
        forumNoteMap = ForumNoteInfo(
            noteId = noteId,
            noteTitle = noteTitle,
            publishContent = publishContent,
            publishType = 2,
            city = city,
            province = province,
            address = address,
            createTime = null,
            collect = collect ?: 0,
            likes = likes,
            isMall = isMall,
            createBy = createBy,
            position = position,
            lat = lat,
            lng = lng,
            ipCity = ipCity,
            ipProvince = ipProvince,
            community = community,
            zone = zone
        ),
        userMap = NoteUserInfo(
            userId = createBy,
            name = name,
            headImgPath = headImgPath,
            userFansNum = fans ?: userFansNum,
            userLikesNum = null,
            userShareNum = null,
            noteNumber = null,
            houseNumber = null
        ),
        follow = follow ?: 0,
        forumTopicIdList = topicList?.map { topic ->
            NoteTopicInfo(
                topicId = topic.topicId ?: 0,
                topicName = topic.topicName,
                topicTitle = topic.topicTitle
            )
        },
        forumNoteImgList = videoUrl?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty videoUrl leaves forumNoteImgList null; otherwise it holds one item whose id
            // and noteId both take noteId.
            listOf(
                NoteMedia(
                    id = noteId,
                    noteId = noteId,
                    pictureUrl = pictureUrl,
                    videoUrl = it,
                    videoTranscodingUrl = null,
                    objectFit = objectFit,
                    sort = 0
                )
            )
        },
        houseList = null
    )
}
