/*
 * Forwards an order's new pay status to the API, sending the integer as a string.
 */
package com.renlavo.xer.ui

import com.renlavo.xer.core.network.BaseResponse

/**
 * 更新订单支付状态
 */
suspend fun MineViewModel.updatePayStatus(orderId: String, payStatus: Int): BaseResponse<*> {
    return apiService.updatePayStatus(orderId, payStatus.toString())
}
