/*
 * Returns the content type "topicItem" for an index, after a cast that throws for any element that
 * is not a ForumPost.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.ForumPost

class TopicItemTypeMapper(
    private val list: List<Any>,
) : (Int) -> String {
    override operator fun invoke(index: Int): String {
        list[index] as ForumPost
        return "topicItem"
    }
}
