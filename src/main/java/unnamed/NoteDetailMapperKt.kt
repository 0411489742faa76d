/*
 * Maps a note detail response and the caller's like, collect, follow and comment state into a
 * VideoInfo. It takes the first media item with a video URL and builds a contact card from the
 * first house entry, or else from houseMap. Topics become both a cleaned name list and a "#name"
 * to id map. Missing fields default to empty strings, zero or null.
 */
package unnamed

import com.renlavo.xer.data.model.HouseInfo
import com.renlavo.xer.data.model.NoteDetailResponse
import com.renlavo.xer.data.model.toHouseInfo

/**
 *
 *  我是一个负责构建video的数据映射函数
 *
 */
fun NoteDetailResponse.buildNoteDetail(
    isLiked: Boolean,
    likeCount: Int,
    isCollected: Boolean,
    collectCount: Int,
    isFollowing: Boolean,
    commentTotal: Int?,
): VideoInfo {
    val note = forumNoteMap
    val user = userMap
    val media = forumNoteImgList?.firstOrNull { !it.videoUrl.isNullOrEmpty() }
    val house = houseList?.firstOrNull()
    val houseMapInfo = houseMap?.toHouseInfo()
    // Phone numbers come from houseMap's "telephones" list of maps. A non-list value, non-map
    // entries and blank numbers are dropped, and whichever house source becomes the contact shares
    // this list.
    val telephoneList = houseMap
        ?.get("telephones")
        ?.let { it as? List<*> }
        ?.mapNotNull {
            (it as? Map<*, *>)?.get("telephone")?.toString()?.takeIf { phone -> phone.isNotBlank() }
        }
        ?: emptyList()

    fun HouseInfo.toContactInfo(): ContactInfo {
        // Price is parsed as a whole number and multiplied by 100, so "35" gives 3500, while
        // "35.5" fails toIntOrNull and becomes 0.
        return ContactInfo(
            houseId = houseId?.toIntOrNull() ?: 0,
            ahrId = ahrId ?: 0,
            title = title ?: "",
            cover = coverUrl ?: "",
            price = (price?.toIntOrNull() ?: 0) * 100,
            community = community ?: "",
            phones = telephoneList
        )
    }

    val contactInfo = when {
        // An entry counts only with a non-empty title or houseId; the first house entry wins over
        // houseMap.
        house != null && (!house.title.isNullOrEmpty() || !house.houseId.isNullOrEmpty()) -> house.toContactInfo()
        houseMapInfo != null && (!houseMapInfo.title.isNullOrEmpty() || !houseMapInfo.houseId.isNullOrEmpty()) -> houseMapInfo.toContactInfo()
        else -> null
    }
    // Location is null only when city and province are both empty or missing, including when the
    // note itself is null.
    val locationData = if (note?.city.isNullOrEmpty() && note?.province.isNullOrEmpty()) {
        null
    } else {
        PublishedLocation(
            city = note?.city ?: "",
            province = note?.province ?: "",
            address = note?.address ?: "",
            name = note?.position ?: "",
            lat = note?.lat?.toDoubleOrNull() ?: 0.0,
            lng = note?.lng?.toDoubleOrNull() ?: 0.0,
            ipCity = note?.ipCity ?: "",
            ipProvince = note?.ipProvince ?: ""
        )
    }

    val topicList = forumTopicIdList
        ?.mapNotNull { it.topicName?.trim()?.replace("\n", "") }
        ?.filter { it.isNotBlank() }
        .orEmpty()
    // Duplicate cleaned names keep the last topic's id; two topics named "Home" with ids 1 and 2
    // map "#Home" to "2".
    val topicIdMap = forumTopicIdList
        ?.mapNotNull { topic ->
            topic.topicName?.takeIf { it.isNotBlank() }?.let {
                "#${it.trim().replace("\n", "")}" to topic.topicId.toString()
            }
        }
        ?.toMap()
        .orEmpty()

    // A passed commentTotal overrides the server total; any objectFit other than exactly
    // "contain", null included, counts as fullscreen.
    return VideoInfo(
            (note?.noteId ?: 0).toString(),
             note?.noteTitle?.takeIf { it.isNotEmpty() } ?: "",
            media?.videoUrl ?: "" ,
            media?.pictureUrl ?: "",
            user?.name ?: "",
           (user?.userId ?: note?.createBy ?: 0).toString(),
            user?.headImgPath ?: "",
             likeCount.coerceAtLeast(0),
            commentTotal ?: ccsTotalityMap?.commentTotality ?: 0,
            ccsTotalityMap?.shareTotality ?: 0,
            collectCount.coerceAtLeast(0),
            fansCount = user?.userFansNum ?: 0,
            topics = topicList,
            topicMap = topicIdMap,
            liked = isLiked,
            collected = isCollected,
            followed = isFollowing,
            isMall =note?.isMall == 1,
            isPortrait = media?.objectFit != "contain",
            houseInfo = contactInfo,
            locationInfo = locationData
    )
}
