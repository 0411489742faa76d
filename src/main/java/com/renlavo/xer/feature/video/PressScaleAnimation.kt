/*
 * Runs a quick press effect: it shrinks the scale to 0.85 over 80 ms, then restores it to 1 over
 * 80 ms.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 按压缩放动画 */
suspend fun pressScaleAnimation(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(0.85f, tween(80))
    scale.animateTo(1f, tween(80))
}
