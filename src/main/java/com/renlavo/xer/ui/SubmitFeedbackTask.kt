/*
 * Moves the feedback request onto the IO dispatcher, unwraps the returned wrapper with
 * requireData, then turns the response flag into the callback's success value.
 */
package com.renlavo.xer.ui

import android.util.Log
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.UpdateForumUserResponse
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * Submits user feedback and reports the outcome to [onResult]; any failure is reported
 * as unsuccessful with the exception's message.
 */
class SubmitFeedbackTask(
    private val onResult: (success: Boolean, message: String?) -> Unit,
    private val model: MineViewModel,
    private val content: String,
    private val feedbackType: Int,
) {
    suspend fun execute() {
        try {
            val wrapper = withContext(Dispatchers.IO) {
                AddUserFeedbackCall(model, content, feedbackType).execute()
            }
            val response: UpdateForumUserResponse = wrapper.requireData()
            // Only a flag of exactly 1 counts as success; any other value reports failure, with
            // the server message or else a fixed fallback text.
            if (response.flag == 1) {
                onResult(true, response.message ?: "反馈提交成功")
            } else {
                onResult(false, response.message ?: "提交失败")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("MineViewModel", "submitFeedback error", e)
            // The exception's message may be null, and the callback then receives null.
            onResult(false, e.message)
        }
    }
}
