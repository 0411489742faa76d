/*
 * Fetches WeChat Pay parameters for an order on the IO dispatcher, unwraps them with requireData,
 * and reports success or failure once through onResult.
 */
package com.renlavo.xer.ui

import kotlinx.coroutines.withContext
import android.util.Log
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.WechatPayParams
import kotlinx.coroutines.Dispatchers

/**
 * 获取微信支付参数。
 */
internal suspend fun getWechatPayParamsTask(
    vm: MineViewModel,
    orderId: String,
    onResult: (Boolean, WechatPayParams?, String) -> Unit
) {
    try {
        // The call runs on the IO dispatcher, and onResult is then called back on the caller's
        // context.
        val response = withContext(Dispatchers.IO) {
            vm.apiService.appEquitOrder(orderId = orderId)
        }
        // An exception from this step or the request skips the success callback, so onResult gets
        // false and null.
        val payParams = response.requireData()
        Log.d("MineViewModel", "getWechatPayParams response: appid=${payParams.appid}, prepayid=${payParams.prepayid}")
        onResult(true, payParams, "\u947e\u5cf0\u5f47\u93c0\ue219\u7caf\u9359\u509b\u669f\u93b4\u612c\u59db")
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MineViewModel", "getWechatPayParams error", e)
        onResult(false, null, "\u947e\u5cf0\u5f47\u93c0\ue219\u7caf\u9359\u509b\u669f\u6fb6\u8fab\u89e6\u951b?{e.message}")
    }
}
