package com.renlavo.xer.data.model

/** The response of ApiService.searchTopics, under the name ForumRepository uses. */
typealias SearchTopicListResponse = ForumPostListResponse
