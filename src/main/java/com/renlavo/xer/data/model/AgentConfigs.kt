/*
 * Carries an agent's optional nested settings, read by Gson from the configs object.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Kotlin code may set any subset.
 */
data class AgentConfigs(
    @SerializedName("art_configs") val artConfigs: Map<String, String>? = null,
    @SerializedName("blockchain_content") val blockchainContent: String? = null,
    @SerializedName("bot_id") val botId: String? = null,
    @SerializedName("workflow_id") val workflowId: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("call_enable") val callEnable: String? = null,
    @SerializedName("update_log") val updateLog: String? = null,
    @SerializedName("use_limits") val useLimits: UseLimits? = null
)
