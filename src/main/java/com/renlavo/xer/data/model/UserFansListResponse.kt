package com.renlavo.xer.data.model

/** The response of ApiService.queryForumUserFansList, under the name ForumRepository uses. */
typealias UserFansListResponse = FollowedBloggerListResponse
