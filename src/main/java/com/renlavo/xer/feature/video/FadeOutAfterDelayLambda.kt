/*
 * Holds a 200 ms pause and then fades the alpha animatable to 0 over 400 ms, so the fade ends
 * about 600 ms after the call.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class FadeOutAfterDelayLambda(private val alpha: Animatable<Float, AnimationVector1D>) {
    suspend fun invoke(scope: CoroutineScope) {
        delay(200)
        alpha.animateTo(0f, tween(durationMillis = 400))
    }
}
