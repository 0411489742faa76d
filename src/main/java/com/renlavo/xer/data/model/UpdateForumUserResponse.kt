/*
 * Carries a forum-user update's result as a nullable flag code and message text.
 */
package com.renlavo.xer.data.model

data class UpdateForumUserResponse(
    val flag: Int?,
    val message: String?
)
