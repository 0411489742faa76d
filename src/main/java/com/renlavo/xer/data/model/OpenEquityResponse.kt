package com.renlavo.xer.data.model

/**
 * 开通权益响应
 */
data class OpenEquityResponse(
    val flag: Int?,
    val orderId: String?,
    val message: String?
)
