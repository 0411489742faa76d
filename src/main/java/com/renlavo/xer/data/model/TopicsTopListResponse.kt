package com.renlavo.xer.data.model

//置顶列表=======================================================================
data class TopicsTopListResponse(
    val total: Int,
    val list: List<ForumTopic>,
    val pageNum: Int,
    val pageSize: Int,
    val size: Int,
    val startRow: Int,
    val endRow: Int,
    val pages: Int,
    val prePage: Int,
    val nextPage: Int,
    val isFirstPage: Boolean,
    val isLastPage: Boolean,
    val hasPreviousPage: Boolean,
    val hasNextPage: Boolean
)
