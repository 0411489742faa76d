/*
 * Carries a total count and a FollowedBlogger list, plus optional paging metadata such as page
 * numbers, row bounds and first/last-page flags.
 */
package com.renlavo.xer.data.model

/**
 * Only total and list must be supplied; every paging field defaults to null.
 */
data class FollowedBloggerListResponse(
    val total: Int,
    val list: List<FollowedBlogger>,
    val pageNum: Int? = null,
    val pageSize: Int? = null,
    val size: Int? = null,
    val startRow: Int? = null,
    val endRow: Int? = null,
    val pages: Int? = null,
    val prePage: Int? = null,
    val nextPage: Int? = null,
    val isFirstPage: Boolean? = null,
    val isLastPage: Boolean? = null,
    val hasPreviousPage: Boolean? = null,
    val hasNextPage: Boolean? = null
)
