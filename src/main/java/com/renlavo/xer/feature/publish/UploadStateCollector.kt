/*
 * Reacts to each upload state the flow emits. Success runs onSuccess, and failure shows the
 * state's message in a short toast.
 */
package com.renlavo.xer.feature.publish

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal fun UploadStateCollector(
    context: Context,
    onSuccess: () -> Unit,
): FlowCollector<UploadState> = FlowCollector { state ->
    when (state) {
        is UploadState.UploadSuccess -> onSuccess()
        is UploadState.UploadFailure -> Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
    }
}
