/*
 * Fetches every interest from the API on the IO dispatcher and reports it through a callback
 * instead of a return value.
 */
package com.renlavo.xer.ui

import android.util.Log
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.Interest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询所有兴趣，失败时回调空列表
 */
suspend fun MineViewModel.fetchAllInterests(onResult: (List<Interest>) -> Unit) {
    try {
        val response = withContext(Dispatchers.IO) {
            apiService.queryAllInterest()
        }
        val data = response.requireData()
        onResult(data)
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MineViewModel", "fetchAllInterests error", e)
        // Any exception from the request or from requireData ends up here, so the callback still
        // fires exactly once.
        onResult(emptyList())
    }
}
