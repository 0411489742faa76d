package com.renlavo.xer.data.model

/** The response of ApiService.searchPosts, under the name ForumRepository uses. */
typealias SearchPostListResponse = SearchNoteListResponse
