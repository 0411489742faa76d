package com.renlavo.xer.ui

/** Sends a feedback entry through the view model's API service. */
class AddUserFeedbackCall(private val model: MineViewModel, private val content: String, private val feedbackType: Int) {
    /**
     * content and feedbackType are forwarded unchanged; nothing is validated here.
     */
    suspend fun execute() = model.apiService.addUserFeedback(content, feedbackType)
}
