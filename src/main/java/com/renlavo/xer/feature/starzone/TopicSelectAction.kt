/*
 * Click action that passes the topic's id, converted with toString, to onTopicSelect.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.ForumTopic

class TopicSelectAction(
    private val onTopicSelect: (String) -> Unit,
    private val topic: ForumTopic,
) : () -> Unit {
    override fun invoke() = Unit.also {
        onTopicSelect(topic.id.toString())
    }
}
