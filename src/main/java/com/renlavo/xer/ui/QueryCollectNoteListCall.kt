/*
 * Requests one page of collected notes, using the view model's publish type and start row.
 */
package com.renlavo.xer.ui

internal suspend fun queryCollectNoteListCall(vm: MineViewModel, pageSize: Int): Any? {
    return vm.apiService.queryUserNoteInfoCollectList(
        publishType = vm.currentCollectPublishType,
        pageSize = pageSize.toString(),
        startRow = vm.collectStartRow.toString()
    )
}
