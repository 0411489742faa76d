/*
 * Shows a modal bottom sheet with three publish options, laid out as a row of image cards of equal
 * width. Tapping a card calls tryDismissAndRun, which closes the sheet with its animation, then
 * calls onDismissRequest, then the card's own callback, all in one coroutine. The shared
 * clickLocked flag lets only one of these sequences run at a time. A swipe or outside tap goes to
 * onDismissRequest directly through ModalBottomSheet. onTopicClick defaults to doing nothing, so
 * when a caller omits it the topic card only closes the sheet.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun PublishSelectionBottomSheet(
    onDismissRequest: () -> Unit,
    onimageTextClick: () -> Unit,
    onVideoClick: () -> Unit,
    onTopicClick: () -> Unit = {}
) {
    // The sheet state is remembered so that hide() in tryDismissAndRun acts on the same state the
    // sheet is drawn from.
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    // Ignores further taps while the sheet is hiding and the chosen action runs.
    var clickLocked by remember { mutableStateOf(false) }
    val sheetShape = RoundedCornerShape(
        topStart = 15.dp,
        topEnd = 15.dp,
        bottomStart = 0.dp,
        bottomEnd = 0.dp
    )

    // Order matters here. hide() suspends until the close animation ends, so the parent removes
    // the sheet through onDismissRequest only after it has animated out, and the action runs last.
    // If hide() is cancelled or throws, the later calls are skipped, but finally still clears the
    // lock so taps work again.
    fun tryDismissAndRun(action: () -> Unit) {
        if (clickLocked) {
            return
        }
        // The lock is set before the launch, so a second tap in the same frame sees it even before
        // the coroutine starts.
        clickLocked = true
        scope.launch {
            try {
                sheetState.hide()
                onDismissRequest()
                action()
            } finally {
                clickLocked = false
            }
        }
    }

    // Passing onDismissRequest here handles dismissals that don't come from a card, such as
    // dragging the sheet down. Those dismissals never touch clickLocked.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        shape = sheetShape,
        containerColor = Color(0xFF26221F)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(bottom = 42.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Draws a fixed handle bar centred above the content. It only decorates and has no
            // click handling.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp, bottom = 22.dp),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .width(46.dp)
                        .height(4.dp)
                        .background(
                            color = Color(0xFF6F6E6C),
                            shape = RoundedCornerShape(2.dp)
                        )
                )
            }

            Text(
                text = "“用你的视角，与我们分享你的世界”",
                color = Color.White,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(29.dp))

            // weight(1f) on each card splits the row width equally after the two 8.dp gaps. For
            // example, a row 330.dp wide gives each card (330 − 16) / 3 ≈ 104.7.dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                PublishOptionCard(
                    modifier = Modifier.weight(1f),
                    imageRes = AppDrawables.publishVideo,
                    contentDescription = "发视频",
                    onClick = { tryDismissAndRun { onVideoClick() } }
                )
                PublishOptionCard(
                    modifier = Modifier.weight(1f),
                    imageRes = AppDrawables.publishImageText,
                    contentDescription = "发图文",
                    onClick = { tryDismissAndRun { onimageTextClick() } }
                )
                PublishOptionCard(
                    modifier = Modifier.weight(1f),
                    imageRes = AppDrawables.publishTopic,
                    contentDescription = "发话题",
                    onClick = { tryDismissAndRun { onTopicClick() } }
                )
            }
        }
    }
}

/**
 * A card's height comes from its width through the 316:270 ratio, so a card 104.7.dp wide is about
 * 89.4.dp tall. clip comes before clickable so the ripple stays inside the rounded corners.
 */
@Composable
private fun PublishOptionCard(
    modifier: Modifier = Modifier,
    imageRes: Int,
    contentDescription: String,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .aspectRatio(316f / 270f)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // ContentScale.Fit keeps the whole image visible inside the box. If the drawable's
        // proportions differ from 316:270, empty space is left around it.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}
