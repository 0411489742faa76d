/*
 * Turns each (page index, offset) pair from a flow into start-edge and end-edge flags, which are
 * passed with startEdgeState and endEdgeState.
 */
package com.renlavo.xer.feature.video

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.foundation.pager.PagerState

// 滑动状态收集器：根据 Tab 索引和偏移更新滑动提示状态
class SwipeEdgeCollector(
    private val tabs: List<Any?>,
    private val pagerInfo: PagerState,
    private val startEdgeState: MutableState<Boolean>,
    private val endEdgeState: MutableState<Boolean>,
) : FlowCollector<Pair<Int, Float>> {
    override suspend fun emit(value: Pair<Int, Float>) {
        val index = value.component1()
        val offset = value.component2()
        // Index 0 with offset -0.3 gives true, but -0.05 gives false, so small drags inside the
        // ±0.1 band don't count.
        applyBooleanState(startEdgeState, index == 0 && offset < -0.1f)
        forwardStateFlag(
            endEdgeState,
            index == tabs.size - 1 && offset > 0.1f && pagerInfo.canScrollForward,
        )
    }
}
