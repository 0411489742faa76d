/*
 * Holds one agent's details as Gson reads them from JSON, with each JSON key named in its
 * annotation; every field may be null.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class AgentDetailInfo(
    @SerializedName("_id") val id: String?,
    @SerializedName("agent_name") val agentName: String?,
    @SerializedName("agent_style_type") val agentStyleType: String?,
    @SerializedName("configs") val configs: AgentDetailConfigs?,
    @SerializedName("type") val type: String?
)
