/*
 * Opens the preview at this item: it sets the index first, then makes the preview visible.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.MutableState

internal fun OpenPreviewAction(
    index: Int,
    previewIndex: MutableState<Int>,
    previewVisible: MutableState<Boolean>,
): () -> Unit = {
    previewIndex.value = index
    previewVisible.value = true
}
