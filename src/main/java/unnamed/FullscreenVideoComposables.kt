/*
 * Supplies two fixed overlay contents with an AnimatedVisibilityScope receiver, so each can be
 * passed directly as AnimatedVisibility content: a 48 dp white spinner for loading and a 72 dp
 * white play icon.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

object FullscreenVideoComposables {
    val loadingIndicatorLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = Color.White,
            strokeWidth = 3.dp
        )
    }
    /**
     * An alpha of 0.8 lets the frame underneath show slightly through the icon.
     */
    val playIconLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            painter = painterResource(id = IconResources.play),
            contentDescription = "Play",
            modifier = Modifier.size(72.dp),
            tint = Color.White.copy(alpha = 0.8f)
        )
    }
}
