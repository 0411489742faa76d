/*
 * Author identity shown with a comment; @Immutable lets Compose treat instances as unchanging.
 */
package com.renlavo.xer.data.model

import androidx.compose.runtime.Immutable

@Immutable
data class CommentUser(
    val id: String,
    val name: String,
    val avatarUrl: String, // 头像的 URL
    val isAuthor: Boolean = false, // 标记是否为作者
)
