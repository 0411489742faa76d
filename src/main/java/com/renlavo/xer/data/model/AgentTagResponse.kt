package com.renlavo.xer.data.model

/**
 * 标签列表响应
 */
data class AgentTagResponse(
    /** 标签列表数据 */
    val data: List<AgentTag>?,
    /** 响应消息 */
    val message: String?,
    /** 响应状态码 */
    val status: Int?,
    val success: Boolean?
)
