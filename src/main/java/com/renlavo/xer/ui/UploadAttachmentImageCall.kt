/*
 * Uploads one image Uri as an "img" attachment under ahrId.
 */
package com.renlavo.xer.ui

import android.net.Uri

internal suspend fun uploadAttachmentImageCall(vm: MineViewModel, ahrId: String, uri: Uri): Any? {
    return vm.attachmentRepository.uploadFiles(ahrId, listOf(uri), "img", 0)
}
