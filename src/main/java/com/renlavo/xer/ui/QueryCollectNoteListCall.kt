package com.renlavo.xer.ui

internal suspend fun queryCollectNoteListCall(vm: MineViewModel, pageSize: Int): Any? {
    return vm.apiService.queryUserNoteInfoCollectList(
        publishType = vm.currentCollectPublishType,
        rows = pageSize.toString(),
        start = vm.collectStartRow.toString()
    )
}
