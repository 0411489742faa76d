package com.renlavo.xer.feature.video

import androidx.compose.runtime.MutableState

// Writes of the edge-swipe hint flags that SwipeEdgeCollector was handed by the feed screen.
fun applyBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun forwardStateFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
