/*
 * Wraps the injected ApiService in calls that never throw: a paged video feed returned as a cold
 * Flow, plus one-shot suspend calls for a share link, a WeChat QR code path, share recording and
 * advertisements. The feed emits Loading, then either Success with the mapped VideoInfo list or
 * Error. Each other call returns a single ApiResult. Every network call catches its exceptions and
 * turns them into an Error through ErrorMapper. The link, share-recording and share-URL calls pass
 * ids through normalizeNoteId before use.
 */
package unnamed

import android.util.Log
import com.google.gson.JsonObject
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MainRepository @Inject constructor(
    private val apiService: ApiService
) {
    companion object

    /**
     * Nothing runs until the flow is collected, and each collection sends the request again. type
     * defaults to 2, and lat and lng go to the API unchanged.
     */
    fun getVideoFeed(page: Int, type: Int = 2, lat: String? = null, lng: String? = null): Flow<ApiResult<VideoFeedPage>> = flow {
        emit(ApiResult.Loading)
        try {
            // Pages are 1-based with a fixed size of 10, so page 1 gives startRow 0 and page 3
            // gives startRow 20.
            val offset = (page - 1) * 10
            val response = apiService.queryNoteVideoIdList(
                lat = lat,
                lng = lng,
                pageSize = 10,
                startRow = offset,
                type = type
            )

            // Only code 200 counts as success. Any other code emits an Error with the server
            // message, or a fixed fallback text when msg is null.
            if (response.code == 200) {
                Log.d("MainRepository", "getVideoFeed response: code=${response.code}, type=$type, listSize=${response.data?.list?.size}, total=${response.data?.total}")

                // Only notes that carry a video are kept
                val videoList = response.data?.list?.mapNotNull { item ->
                    val noteMap = item.forumNoteMap
                    // A page can map to fewer than 10 items because dropped notes are not
                    // replaced. The title uses publishContent when it is non-empty, then
                    // noteTitle, then "". topicMap keys are "#" plus the trimmed name, and a
                    // repeated name keeps the last topic's id. locationInfo is null only when both
                    // city and position are null or empty.
                    if (noteMap != null && !noteMap.videoUrl.isNullOrEmpty()) {
                        // houseInfo is null when houseMap or its houseId is missing. Other missing
                        // house fields default to 0 or "", coordinates that don't parse become
                        // 0.0, and phones keeps only non-blank numbers.
                        val houseInfo = item.houseMap?.let { house ->
                            house.houseId?.let { houseId ->
                                ContactInfo(
                                    houseId = houseId,
                                    ahrId = house.ahrId ?: 0,
                                    title = house.ahrTitle ?: "",
                                    subtitle = house.ahrSubtitle ?: "",
                                    cover = house.ahrCover ?: "",
                                    price = house.price ?: 0,
                                    address = house.ahrAddress ?: "",
                                    city = house.ahrCity ?: "",
                                    community = house.ahrCommunity ?: "",
                                    distance = house.distance ?: "",
                                    lat = house.ahrLat?.toDoubleOrNull() ?: 0.0,
                                    lng = house.ahrLng?.toDoubleOrNull() ?: 0.0,
                                    phones = house.telephones?.mapNotNull { it.telephone?.takeIf { phone -> phone.isNotBlank() } } ?: emptyList()
                                )
                            }
                        }

                        // likes prefers likesTotality over likes. liked only checks likes >
                        // 0. isPortrait is true unless objectFit is exactly "contain", which
                        // includes null.
                        VideoInfo(
                            videoId = noteMap.noteId.toString(),
                            title = noteMap.publishContent?.takeIf { it.isNotEmpty() } ?: noteMap.noteTitle ?: "",
                            url = noteMap.videoUrl ?: "",
                            coverUrl = noteMap.pictureUrl ?: "",
                            author = noteMap.name ?: "",
                            authorId = noteMap.createBy?.toString() ?: "",
                            authorAvatar = noteMap.headImgPath ?: "",
                            likes = noteMap.likesTotality ?: noteMap.likes ?: 0,
                            comments = noteMap.commentTotality ?: 0,
                            shares = noteMap.shareTotality ?: 0,
                            collects = noteMap.collectTotality ?: 0,
                            fansCount = noteMap.userFansNum ?: 0,
                            topics = item.topicList?.mapNotNull { it.topicName?.trim() } ?: emptyList(),
                            topicMap = item.topicList
                                ?.filter { it.topicId != null && !it.topicName.isNullOrEmpty() }
                                ?.associate { "#${it.topicName!!.trim()}" to it.topicId.toString() }
                                ?: emptyMap(),
                            liked = (noteMap.likes ?: 0) > 0,
                            followed = item.follow == 2,
                            isMall = noteMap.isMall == 1,
                            isPortrait = noteMap.objectFit != "contain",
                            houseInfo = houseInfo,
                            locationInfo = if (noteMap.city.isNullOrEmpty() && noteMap.position.isNullOrEmpty()) null else PublishedLocation(
                                city = noteMap.city ?: "",
                                province = noteMap.province ?: "",
                                address = noteMap.address ?: "",
                                name = noteMap.position ?: "",
                                lat = noteMap.lat?.toDoubleOrNull() ?: 0.0,
                                lng = noteMap.lng?.toDoubleOrNull() ?: 0.0,
                                ipCity = noteMap.ipCity ?: "",
                                ipProvince = noteMap.ipProvince ?: ""
                            )
                        )
                    } else {
                        null
                    }
                } ?: emptyList()

                Log.d("MainRepository", "getVideoFeed mapped videoList size=${videoList.size}, type=$type")
                // total comes from the server, not from videoList.size, so notes dropped for
                // lacking a video still count toward it. A missing total becomes 0.
                emit(ApiResult.Success(VideoFeedPage(videoList, response.data?.total ?: 0)))
            } else {
                emit(ApiResult.Error(response.code, response.msg ?: "获取视频列表失败"))
            }
        } catch (e: Exception) {
            // Failures in the request or in the mapping become an Error emission, so the flow
            // completes instead of throwing to the collector.
            emit(ErrorMapper.toApiResultError(e))
        }
    }

    // Blank ids fall back to "1"
    fun normalizeNoteId(noteId: String): String = noteId.trim().ifEmpty { "1" }

    suspend fun generateUrlLink(noteId: String): ApiResult<String> {
        return try {
            // A non-numeric id such as "abc" makes toInt throw, and the catch below turns that
            // into an Error.
            val response = apiService.queryGenerateUrllink(normalizeNoteId(noteId).toInt())
            // If urlLink or url_link is absent, the result is Success with an empty string, not an
            // Error.
            val link = response.requireData()
                .getAsJsonObject("urlLink")
                ?.get("url_link")
                ?.asString
                .orEmpty()
            ApiResult.Success(link)
        } catch (e: Exception) {
            ErrorMapper.toApiResultError(e)
        }
    }

    suspend fun getWxQrCodePath(noteId: String): ApiResult<String> {
        return try {
            // The scene uses the raw noteId without normalizing it, so noteId "42" gives
            // "id=42&gH=1&fx=1".
            val response = apiService.queryWxQrCode(
                scene = "id=$noteId&gH=1&fx=1"
            )
            // A missing path gives Success with an empty string.
            ApiResult.Success(response.requireData().ptah.orEmpty())
        } catch (e: Exception) {
            ErrorMapper.toApiResultError(e)
        }
    }

    suspend fun shareNote(noteId: String): ApiResult<Unit> {
        return try {
            val response = apiService.updateUserNoteShare(normalizeNoteId(noteId))
            // Only the response code decides the outcome, and the response body is ignored.
            if (response.code == 200) ApiResult.Success(Unit)
            else ApiResult.Error(response.code, response.msg ?: "记录分享失败")
        } catch (e: Exception) {
            ErrorMapper.toApiResultError(e)
        }
    }

    fun buildShareUrl(noteId: String, timestamp: Long = System.currentTimeMillis()): String {
        // The result is a relative page path with a cache-busting timestamp. For example, noteId "
        // " with timestamp 5 yields "...communityVideoDetail?id=1&goHome=1&share=true&_t=5".
        // Passing a fixed timestamp makes the output repeatable.
        return "/package-index/pages/communityVideoDetail/communityVideoDetail?id=${normalizeNoteId(noteId)}&goHome=1&share=true&_t=$timestamp"
    }

    suspend fun getAdvertisementList(position: String): ApiResult<JsonObject> {
        return try {
            val response = apiService.queryAdvertisementList(position)
            // The raw JsonObject is returned as-is, and parsing it is left to the caller.
            ApiResult.Success(response.requireData())
        } catch (e: Exception) {
            ErrorMapper.toApiResultError(e)
        }
    }
}
