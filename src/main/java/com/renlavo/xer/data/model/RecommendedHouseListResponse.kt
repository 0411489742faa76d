/*
 * Carries a page of RecommendedHouse items with a non-null total and list; every paging field is
 * nullable, so callers must handle absent values.
 */
package com.renlavo.xer.data.model

data class RecommendedHouseListResponse(
    val total: Int,
    val list: List<RecommendedHouse>,
    val pageNum: Int?,
    val pageSize: Int?,
    val size: Int?,
    val startRow: Int?,
    val endRow: Int?,
    val pages: Int?,
    val prePage: Int?,
    val nextPage: Int?,
    val isFirstPage: Boolean?,
    val isLastPage: Boolean?,
    val hasPreviousPage: Boolean?,
    val hasNextPage: Boolean?
)
