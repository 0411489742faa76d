/*
 * Flips a note's liked state optimistically: the note list and the collect list are both updated
 * first, and the server request then runs under a five-second limit. On success the new state is
 * recorded in collectStateManager. On an error, a Loading result or a timeout, both lists are
 * restored from snapshots. The callback gets the outcome and a user-facing message, and the note
 * id is dropped from pendingNoteCollectIds on every exit.
 */
package com.renlavo.xer.ui

import unnamed.runWithTimeout
import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.UserNoteInfoCollectItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiOutcome

/**
 * 切换笔记的喜欢状态：先乐观更新“我的笔记”和“收藏”列表，
 * 请求失败或超时则恢复原列表。
 */
suspend fun MineViewModel.toggleNoteCollect(
    noteId: Int,
    isCurrentlyLiked: Boolean,
    onResult: (success: Boolean, message: String?) -> Unit,
) {
    // A currently liked note gives 0 and an unliked one gives 1; the request matches this with
    // editType "2" to unlike and "1" to like.
    val newCollect = if (isCurrentlyLiked) 0 else 1
    // These snapshots, taken before the optimistic write, are the only rollback source, so any
    // other change made to these lists in the meantime is overwritten on failure.
    val prevMyNoteList = _myNoteList.value
    val prevCollectList = _collectList.value

    _myNoteList.value = _myNoteList.value.map {
        if (it.noteId == noteId) it.copy(collect = newCollect) else it
    }
    _collectList.value = _collectList.value.map {
        if (it.noteId == noteId) it.copy(isCollected = newCollect) else it
    }

    try {
        when (val result = runWithTimeout(5_000) {
            try {
                val editType = if (isCurrentlyLiked) "2" else "1"
                val response = withContext(Dispatchers.IO) {
                    apiService.updateUserNoteCollect(noteId.toString(), editType)
                }
                if (response.code == 200) ApiResult.Success(Unit)
                else ApiResult.Error(response.code, response.msg ?: "操作失败")
            } catch (e: Exception) {
                // Exceptions become an Error result so they roll back through the same branch as a
                // non-200 code.
                ApiResult.Error(ErrorMapper.CODE_UNKNOWN, e.message ?: "操作失败", e)
            }
        }) {
            is ApiOutcome.Completed -> when (val apiResult = result.value) {
                is ApiResult.Success -> {
                    collectStateManager.setCollected(noteId, newCollect == 1)
                    onResult(true, if (newCollect == 1) "已喜欢" else "已取消喜欢")
                    Log.d("MineViewModel", "toggleNoteCollect success: noteId=$noteId, newCollect=$newCollect")
                }
                is ApiResult.Error -> {
                    _myNoteList.value = prevMyNoteList
                    _collectList.value = prevCollectList
                    Log.e("MineViewModel", "toggleNoteCollect error: ${apiResult.message}")
                    onResult(false, apiResult.message)
                }
                ApiResult.Loading -> {
                    _myNoteList.value = prevMyNoteList
                    _collectList.value = prevCollectList
                    onResult(false, "操作失败，请重试")
                }
            }
            ApiOutcome.TimedOut -> {
                _myNoteList.value = prevMyNoteList
                _collectList.value = prevCollectList
                onResult(false, if (isCurrentlyLiked) "当前网络环境不佳，取消喜欢失败" else "当前网络环境不佳，喜欢失败")
            }
        }
    } finally {
        // This is in finally so the id is released even when onResult or a list write throws.
        pendingNoteCollectIds.remove(noteId)
    }
}
