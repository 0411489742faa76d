/*
 * Renders one forum post cell in a staggered grid. The element at the index is cast to ForumPost
 * and drawn with a click action that is remembered per callback and post.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.renlavo.xer.data.model.ForumPost

class TopicGridItemContent(
    private val list: List<Any>,
    private val onPostClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) = Unit.also {
        // The cast throws if the element is not a ForumPost.
        val post = list[index] as ForumPost
        TopicGridItem(
            post = post,
            onClick = remember(onPostClick, post) {
                PostClickAction(
                    onPostClick = onPostClick,
                    post = post,
                )
            },
        )
    }
}
