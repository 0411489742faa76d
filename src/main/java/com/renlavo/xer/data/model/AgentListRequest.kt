package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

// Models for API requests and responses.

data class AgentListRequest(
    /** 标签（可选） */
    @SerializedName("tag") val tag: String? = null
)
