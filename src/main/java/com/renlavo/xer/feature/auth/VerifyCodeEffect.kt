package com.renlavo.xer.feature.auth

import unnamed.UiAction

/**
 * One-shot effects of VerifyCodeViewModel.
 */
sealed interface VerifyCodeEffect : UiAction {
    data class ShowMessage(val message: String) : VerifyCodeEffect

    /** The code was accepted and the user is logged in. */
    data object Verified : VerifyCodeEffect
}
