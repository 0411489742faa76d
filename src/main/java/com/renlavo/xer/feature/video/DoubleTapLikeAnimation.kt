package com.renlavo.xer.feature.video

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import unnamed.LikeAnimationState
import kotlin.math.roundToInt

/**
 * The heart drawn where a double tap liked a video: it pulses, floats up and fades out. The
 * caller removes the state when the animation is over.
 */
@Composable
fun DoubleTapLikeAnimation(state: LikeAnimationState, modifier: Modifier = Modifier) {
    val scale = remember(state.id) { Animatable(1f) }
    val translateY = remember(state.id) { Animatable(0f) }
    val alpha = remember(state.id) { Animatable(1f) }
    LaunchedEffect(state.id) {
        launch { ScalePulseAnimationLambda(scale).invoke(this) }
        launch { TranslateYAnimationLambda(translateY).invoke(this) }
        FadeOutAfterDelayLambda(alpha).invoke(this)
    }
    val heartSize = 96.dp
    val halfPx = with(LocalDensity.current) { heartSize.toPx() / 2f }
    Box(modifier = modifier) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            tint = Color(0xFFFF2C55),
            modifier = Modifier
                .offset { IntOffset((state.x - halfPx).roundToInt(), (state.y - halfPx + translateY.value).roundToInt()) }
                .size(heartSize)
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                    this.alpha = alpha.value
                }
        )
    }
}
