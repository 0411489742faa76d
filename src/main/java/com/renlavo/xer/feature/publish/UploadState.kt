package com.renlavo.xer.feature.publish

import unnamed.UiAction

/**
 * One-off effects of the image post screen. UploadFailure carries any toast text, including the
 * success message; UploadSuccess follows a finished publish and closes the screen.
 */
sealed class UploadState : UiAction {
    data object UploadSuccess : UploadState()
    data class UploadFailure(val message: String) : UploadState()
}
