/*
 * Bounces the scale animatable to 0.7, 1.2, then 1 at 100 ms each; each animateTo suspends until
 * finished, so steps run in order.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

class ScalePulseAnimationLambda(private val scale: Animatable<Float, AnimationVector1D>) {
    suspend fun invoke(scope: CoroutineScope) {
        scale.animateTo(0.7f, tween(durationMillis = 100))
        scale.animateTo(1.2f, tween(durationMillis = 100))
        scale.animateTo(1f, tween(durationMillis = 100))
    }
}
