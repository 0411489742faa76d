package com.renlavo.xer.data.model

/** The response of ApiService.searchBloggers, under the name ForumRepository uses. */
typealias BloggerSearchResponse = SearchBloggerListResponse
