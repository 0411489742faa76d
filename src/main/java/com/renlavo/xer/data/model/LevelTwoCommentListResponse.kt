/*
 * Pairs an integer total, defaulting to zero, with a nullable list of level-two comment items.
 */
package com.renlavo.xer.data.model

data class LevelTwoCommentListResponse(
    val total: Int = 0,
    val list: List<LevelTwoCommentItem>? = null
)
