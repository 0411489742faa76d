/*
 * Holds one agent record as Gson reads it from JSON, with each property bound to a snake_case key.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * The keys bot_id, workflow_id, avatar and call_enable appear both here and inside configs as
 * separate properties; SerializedName fixes each JSON key, so renaming a property keeps the wire
 * format.
 */
data class Agent(
    @SerializedName("_id") val id: String,
    @SerializedName("agent_description") val agentDescription: String,
    @SerializedName("agent_icon") val agentIcon: String,
    @SerializedName("agent_name") val agentName: String,
    @SerializedName("agent_style") val agentStyle: String,
    @SerializedName("agent_style_type") val agentStyleType: String? = null,
    @SerializedName("configs") val configs: AgentConfigs?,
    @SerializedName("coze_method") val cozeMethod: String,
    @SerializedName("create_time") val createTime: String,
    @SerializedName("enable") val enable: Int,
    @SerializedName("type") val type: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("bot_id") val botId: String? = null,
    @SerializedName("workflow_id") val workflowId: String? = null,
    @SerializedName("call_enable") val callEnable: String? = null
)
