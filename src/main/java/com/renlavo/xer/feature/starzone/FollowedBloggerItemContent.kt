/*
 * Renders the followed-bloggers row in a lazy list. The blogger list is read from the UI state
 * each time the item composes, and both click callbacks pass through unchanged. A 1 dp light-gray
 * divider is drawn below the row.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import unnamed.FollowUiState

class FollowedBloggerItemContent(
    private val state: FollowUiState,
    private val onBloggerClick: () -> Unit,
    private val onBloggerAction: (FollowingUser?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Unit.also {
        FollowedBloggerListRow(
            followedBloggers = state.followedBloggers(),
            onBloggerClick = onBloggerClick,
            onBloggerAction = onBloggerAction,
        )
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0xFFEEEEEE)),
        )
    }
}
