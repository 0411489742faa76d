package com.renlavo.xer.data.model

/** The response of ApiService.queryFollowUserNoteList, under the name ForumRepository uses. */
typealias QueryFollowUserNoteListResponse = FollowUserNoteListResponse
