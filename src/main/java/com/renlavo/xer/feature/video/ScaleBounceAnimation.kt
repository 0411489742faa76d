/*
 * Squeezes the scale to 0.6, overshoots to 1.3, then settles at 1, running three sequential steps
 * that take 350 ms in all.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 缩放弹跳动画 */
suspend fun scaleBounceAnimation(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(0.6f, tween(100))
    scale.animateTo(1.3f, tween(150))
    scale.animateTo(1f, tween(100))
}
