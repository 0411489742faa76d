/*
 * Animates the pager to the index fixed at construction, suspending the caller until the scroll
 * animation ends.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
