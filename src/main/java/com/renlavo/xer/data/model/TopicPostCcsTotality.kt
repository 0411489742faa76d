/*
 * Holds the nested comment count, which Gson reads as a number under the same key names that
 * TopicNotePost accepts.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class TopicPostCcsTotality(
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
    ) val commentTotality: Int? = null
)
