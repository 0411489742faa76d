/*
 * Click action that passes the post's topicId, converted with toString, to onPostClick.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.ForumPost

class PostClickAction(
    private val onPostClick: (String) -> Unit,
    private val post: ForumPost,
) : () -> Unit {
    override fun invoke() = Unit.also {
        onPostClick(post.topicId.toString())
    }
}
