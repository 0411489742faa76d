/*
 * Wraps one animated scroll of a pager to a fixed page index, so callers can run it later as a
 * suspend call.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// 滚动到指定页的动作封装
class AnimateToPageAction(
    private val tabPagerState: PagerState,
    private val index: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        tabPagerState.animateScrollToPage(index)
    }
}
