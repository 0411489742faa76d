/*
 * Gson fills this with one page of agents and the paging counters that describe it.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * These fields have non-null Kotlin types, but Gson sets them by reflection, so a missing key can
 * still leave null here.
 */
data class AgentListResponse(
    @SerializedName("data") val data: List<Agent>,
    @SerializedName("message") val message: String,
    @SerializedName("page") val page: Int,
    @SerializedName("per_page") val perPage: Int,
    @SerializedName("success") val success: Boolean,
    @SerializedName("total") val total: Int,
    @SerializedName("total_pages") val totalPages: Int
)
