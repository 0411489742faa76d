package com.renlavo.xer.feature.publish

import unnamed.UiAction

/**
 * One-off effects of the video publish screen.
 */
sealed class PublishEffect : UiAction {
    data class ShowMessage(val message: String) : PublishEffect()
    data class VideoUploaded(val url: String) : PublishEffect()
    data object Published : PublishEffect()
}
