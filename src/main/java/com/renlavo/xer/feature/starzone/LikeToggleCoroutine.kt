package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult
import unnamed.ForumRepository

/**
 * 点赞切换 — 已点赞时取消，未点赞时点赞
 */
suspend fun toggleLike(
    repository: ForumRepository,
    previousLiked: Boolean,
    noteIdString: String
): ApiResult<Unit> =
    if (previousLiked) repository.unlikeNote(noteIdString)
    else repository.likeNote(noteIdString)
