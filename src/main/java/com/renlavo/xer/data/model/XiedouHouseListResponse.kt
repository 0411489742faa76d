package com.renlavo.xer.data.model

/**
 * 数据模型
 */
data class XiedouHouseListResponse(
    val total: Int = 0,
    val list: List<XiedouHouse> = emptyList(),
    val pageNum: Int = 1,
    val pageSize: Int = 8,
    val size: Int = 0,
    val startRow: Int = 1,
    val endRow: Int = 0,
    val pages: Int = 0,
    val prePage: Int = 0,
    val nextPage: Int = 0,
    val isFirstPage: Boolean = true,
    val isLastPage: Boolean = true,
    val hasPreviousPage: Boolean = false,
    val hasNextPage: Boolean = false,
    val navigatePages: Int = 8,
    val navigatepageNums: List<Int> = emptyList(),
    val navigateFirstPage: Int = 1,
    val navigateLastPage: Int = 1
)
