/*
 * Grid item that draws a row of users from a fixed list and passes each user click straight to
 * onUserClick.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

class TopicUserListItemContent(
    private val users: List<Any>,
    private val onUserClick: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope) = Unit.also {
        TopicUserListRow(users = users, onUserClick = onUserClick)
    }
}
