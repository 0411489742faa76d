/*
 * Pairs an agent's details with the session id that the same response carries.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class AgentDetailsData(
    @SerializedName("agent_details") val agentDetails: AgentDetailInfo?,
    @SerializedName("session_id") val sessionId: String?
)
