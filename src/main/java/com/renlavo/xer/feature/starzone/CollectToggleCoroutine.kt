package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult
import unnamed.ForumRepository

/**
 * 收藏切换 — 已收藏时取消，未收藏时收藏
 */
suspend fun toggleCollect(
    repository: ForumRepository,
    previousCollected: Boolean,
    noteIdString: String
): ApiResult<Unit> =
    if (previousCollected) repository.uncollectNote(noteIdString)
    else repository.collectNote(noteIdString)
