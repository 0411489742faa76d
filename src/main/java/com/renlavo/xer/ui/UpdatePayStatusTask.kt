/*
 * Sends a new pay status for an order on the IO dispatcher and reports the outcome once through
 * onResult with a message.
 */
package com.renlavo.xer.ui

import kotlinx.coroutines.withContext
import android.util.Log
import kotlinx.coroutines.Dispatchers
import com.renlavo.xer.core.network.requireSuccess

/**
 * 更新支付状态。
 */
internal suspend fun updatePayStatusTask(
    vm: MineViewModel,
    orderId: String,
    payStatus: Int,
    onResult: (Boolean, String) -> Unit
) {
    try {
        val response = withContext(Dispatchers.IO) {
            // payStatus is sent as text, so 1 goes out as "1".
            vm.apiService.updatePayStatus(orderId = orderId, payStatus = payStatus.toString())
        }
        // Only success is checked here, and a failure reaches the catch block.
        response.requireSuccess()
        Log.d("MineViewModel", "updatePayStatus response: orderId=$orderId, payStatus=$payStatus")
        onResult(true, "支付状态更新成功")
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MineViewModel", "updatePayStatus error", e)
        onResult(false, "更新支付状态失败：${e.message}")
    }
}
