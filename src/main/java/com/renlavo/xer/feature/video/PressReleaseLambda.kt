/*
 * Holds a press handler that only suspends until the press is released or cancelled, and ignores
 * which of the two happened.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

private val PressReleaseLambda: suspend PressGestureScope.(Offset) -> Unit = {
    tryAwaitRelease()
}
