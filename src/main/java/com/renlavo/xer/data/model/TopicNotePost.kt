/*
 * Gson fills this note post from JSON and accepts the comment total under several key names, as
 * free-form text. The commentCount property turns that text into a number through
 * parseTopicCommentCount. If that yields nothing, it falls back to the nested TopicPostCcsTotality
 * count, and then to zero.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName
import kotlin.ranges.coerceAtLeast

data class TopicNotePost(
    @SerializedName("noteId") val noteId: Int,
    @SerializedName("noteTitle") val noteTitle: String?,
    @SerializedName("publishContent") val publishContent: String?,
    @SerializedName("numberOfcollect") val numberOfCollect: Int?,
    @SerializedName(
        value = "commentTotality",
        alternate = [
            "commentTotal",
            "commentNum",
            "commentCount",
            "numberOfComment",
            "numberOfcomment",
            "comments"
        ]
    ) val commentTotality: String?,
    @SerializedName("ccsTotalityMap") val ccsTotalityMap: TopicPostCcsTotality? = null,
    @SerializedName("follow") val follow: Int?,
    @SerializedName("userId") val userId: Int?,
    @SerializedName("fans") val fans: Int?,
    @SerializedName("createBy") val createBy: Int?,
    @SerializedName("publishType") val publishType: Int?,
    @SerializedName("createTime") val createTime: Long?,
    @SerializedName("headImgPath") val headImgPath: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("collect") val collect: Int?,
    @SerializedName("noteMediumList") val noteMediumList: List<NoteMedium>?
) {
    // Prefers the textual total, then the nested map's count, otherwise 0.
    val commentCount: Int
        get() = parseTopicCommentCount(commentTotality)
            ?: ccsTotalityMap?.commentTotality
            ?: 0
}

/**
 * Returns null for null or blank input so that commentCount can fall through to the nested map.
 */
private fun parseTopicCommentCount(value: String?): Int? {
    val raw = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // Negative totals clamp to zero, so "-3" gives 0.
    raw.toIntOrNull()?.let { return it.coerceAtLeast(0) }
    // Decimal text truncates, so "12.9" gives 12; "3000000000" saturates at Int.MAX_VALUE.
    raw.toDoubleOrNull()?.let { return it.toInt().coerceAtLeast(0) }
    // As a last resort, takes the first number in mixed text, so "about 15 comments" gives 15;
    // text without digits gives null.
    return Regex("""-?\d+(?:\.\d+)?""")
        .find(raw)
        ?.value
        ?.toDoubleOrNull()
        ?.toInt()
        ?.coerceAtLeast(0)
}
