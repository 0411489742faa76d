package com.renlavo.xer.feature.publish

import unnamed.UiAction

/**
 * One-off effects of the topic selection screen.
 */
sealed class ViewEffect : UiAction {
    data class ShowMessage(val message: String) : ViewEffect()
    data class TopicCreated(val topicName: String) : ViewEffect()
}
