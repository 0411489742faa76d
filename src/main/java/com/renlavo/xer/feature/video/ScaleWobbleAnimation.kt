/*
 * Dips the scale to 0.7, swings it to 1.2, then returns it to 1, with each 100 ms step running
 * after the one before.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** 缩放摇晃动画 */
suspend fun scaleWobbleAnimation(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(0.7f, tween(100))
    scale.animateTo(1.2f, tween(100))
    scale.animateTo(1f, tween(100))
}
