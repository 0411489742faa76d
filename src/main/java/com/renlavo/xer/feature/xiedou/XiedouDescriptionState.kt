/*
 * Three-way UI state for the description screen, rendered as a spinner for Loading, the notice
 * response for Success, and message text for Error.
 */
package com.renlavo.xer.feature.xiedou

import com.renlavo.xer.data.model.XiedouNoticeResponse

// ==========================================
// Models & State Flow Strategy
// ==========================================

sealed class XiedouDescriptionState {
    object Loading : XiedouDescriptionState()
    data class Success(val data: XiedouNoticeResponse) : XiedouDescriptionState()
    data class Error(val message: String) : XiedouDescriptionState()
}
