/*
 * Slides the translateY animatable from its current value to -200 over 600 ms, suspending the
 * caller until the move finishes or is cancelled.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

class TranslateYAnimationLambda(private val translateY: Animatable<Float, AnimationVector1D>) {
    suspend fun invoke(scope: CoroutineScope) {
        translateY.animateTo(
            -200f,
            tween(durationMillis = 600)
        )
    }
}
