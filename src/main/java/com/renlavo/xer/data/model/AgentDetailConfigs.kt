/*
 * Holds nullable identifiers and a contract address for an agent's details.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so Kotlin callers pass all four.
 */
data class AgentDetailConfigs(
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("bot_id") val botId: String?,
    @SerializedName("workflow_id") val workflowId: String?,
    @SerializedName("blockchain_contract_address") val blockchainContractAddress: String?
)
