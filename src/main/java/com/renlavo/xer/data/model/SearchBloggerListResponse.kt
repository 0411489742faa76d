/*
 * Wraps SearchBlogger results in a non-null total and list, without the paging fields.
 */
package com.renlavo.xer.data.model

data class SearchBloggerListResponse(
    val total: Int,
    val list: List<SearchBlogger>
)
