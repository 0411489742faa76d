package com.renlavo.xer.data.model

/** The response of ApiService.queryAllInterests, under the name ForumRepository uses. */
typealias AllInterestListResponse = List<InterestItem>
