@file:JvmName("NoteVideoListRequestKt")

package com.renlavo.xer.data.model

/**
 * 将视频详情转换为动态详情结构。
 */
fun NoteVideoDetail.toNoteDetailResponse(): NoteDetailResponse {
    // Null counters, collect, follow and topicId become 0, fans falls back to userFansNum, and
    // mediaType is always 2 for converted notes.
    return NoteDetailResponse(
        ccsTotality = CcsTotality(
            collectTotality ?: 0,
            commentTotality ?: 0,
            shareTotality ?: 0,
            likesTotality ?: 0
        ),
        houseMap = houseMap,
        info = ForumNoteInfo(
            id = noteId,
            noteTitle = noteTitle,
            publishContent = publishContent,
            mediaType = 2,
            city = city,
            province = province,
            address = address,
            collectNum = collect ?: 0,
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
        noteUserInfo = NoteUserInfo(
            id = createBy,
            nickName = name,
            headImgPath = headImgPath,
            userFansNum = fans ?: userFansNum
        ),
        userFollow = follow ?: 0,
        topicList = topicList?.map { topic ->
            NoteTopicInfo(
                topicId = topic.topicId ?: 0,
                topicName = topic.topicName,
                topicTitle = topic.topicTitle
            )
        },
        mediaList = videoUrl?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty videoUrl leaves mediaList null; otherwise it holds one item whose id
            // and noteId both take noteId.
            listOf(
                NoteMedia(
                    id = noteId,
                    noteId = noteId,
                    noteCover = pictureUrl,
                    videoUrl = it,
                    objectFit = objectFit
                )
            )
        }
    )
}
