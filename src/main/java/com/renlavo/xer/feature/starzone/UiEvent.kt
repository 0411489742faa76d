/*
 * Declares the one-off UI events this feature can emit: a toast message.
 */
package com.renlavo.xer.feature.starzone

import unnamed.UiAction

sealed class UiEvent : UiAction {
    data class ShowToast(val message: String) : UiEvent()
}
