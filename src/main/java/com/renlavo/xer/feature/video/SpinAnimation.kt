/*
 * Spins the rotation one full turn clockwise in 300 ms while a child coroutine runs the bounce on
 * scale in parallel.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 顺时针旋转 + 缩放动画 */
suspend fun CoroutineScope.spinAnimation(
    rotation: Animatable<Float, AnimationVector1D>,
    scale: Animatable<Float, AnimationVector1D>,
) {
    // 缩放弹跳与旋转并行
    launch { scaleBounceAnimation(scale) }
    // 顺时针旋转一圈
    rotation.animateTo(360f, tween(300))
    // Resetting to 0, which looks the same as 360, lets the next call spin a full turn again.
    rotation.snapTo(0f)
}
