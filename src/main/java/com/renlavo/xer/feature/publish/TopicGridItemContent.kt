/*
 * Renders one topic card in a lazy grid, chosen by index. The card is marked selected when its
 * trimmed, '#'-stripped name is in the given set, and a click reports that name with topicId to
 * onTopicSelected.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.ForumPost

class TopicGridItemContent(
    private val topics: List<ForumPost>,
    private val onTopicSelected: (String, Int) -> Unit,
    private val selectedTopics: Set<String>,
) {

    /**
     * 创建一个话题网格项的Compose UI。
     *
     * @param index 要显示的话题项的索引。
     */
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val post = topics[index]
        val topicName = post.topicName?.trim()?.removePrefix("#")?.trim()
        // The set must hold names in the same cleaned form to match. A null name is never
        // selected, and its click is ignored.
        val isSelected = topicName?.let { selectedTopics.contains(it) } ?: false

        showTopicCard(
            topic = post,
            isSelected = isSelected,
            onClick = {
                topicName?.let { onTopicSelected(it, post.topicId) }
            },
        )
    }
}
