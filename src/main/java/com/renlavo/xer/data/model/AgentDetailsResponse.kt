package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 智能体详情响应
 */
data class AgentDetailsResponse(
    @SerializedName("data") val data: AgentDetailsData?,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: Int?
)
