/*
 * Renders an app update dialog in Compose whose body switches on an UpdateState: a prompt with an
 * update button and an optional dismiss link, a progress view while downloading, or a retry prompt
 * after failure. AppUpdateDialog owns the frame, the header image and the title, and hands the
 * description HTML and callbacks to PromptContent or DownloadingContent. Both bodies embed
 * UpdateDescriptionView, a platform ScrollView wrapping a TextView that renders the HTML, and
 * DownloadingContent adds GradientProgressBar. The caller holds the state and progress and calls
 * the composable again as they change, since the dialog keeps no state of its own.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat

/**
 * Shows the dialog for the given state, where progress is an integer percentage read only in the
 * DOWNLOADING and DOWNLOADED states. Dismissal reaches the caller through onDismissClick from a
 * back press, a tap outside or the in-card link, and it is blocked whenever canDismiss is false.
 */
@Composable
fun AppUpdateDialog(
    versionNumber: String,
    descriptionHtml: String,
    isForced: Boolean,
    state: UpdateState = UpdateState.PROMPT,
    progress: Int = 0,
    onUpdateClick: () -> Unit,
    onDismissClick: () -> Unit
) {
    // Only DOWNLOADING counts here, so in DOWNLOADED the progress view is still shown, but a
    // dialog that is not forced can again be closed by a back press or a tap outside.
    val isDownloading = state == UpdateState.DOWNLOADING
    // Forced updates and running downloads cannot be dismissed.
    val canDismiss = !isForced && !isDownloading

    // The guard in onDismissRequest repeats the DialogProperties flags, so any dismiss request
    // that still arrives is ignored while canDismiss is false.
    Dialog(
        onDismissRequest = {
            if (canDismiss) {
                onDismissClick()
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = canDismiss,
            dismissOnClickOutside = canDismiss,
            usePlatformDefaultWidth = false
        )
    ) {
        // Platform default width is off, so width comes from these boxes: on a 400dp-wide screen
        // the 36dp side padding leaves 328dp, which widthIn then caps at 320dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 36.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 320.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Crop fills the width at a fixed 136dp height, and the top alignment keeps the
                // top of the image, so any excess is cut from the bottom or the sides.
                Image(
                    painter = painterResource(AppDrawables.updateDialogHeader),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(136.dp)
                        .align(Alignment.TopCenter),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.Crop
                )

                // The card is drawn after the header, so it lies on top. Its outer 82dp top
                // padding comes before clip and background, so the upper 82dp of the 136dp header
                // shows above the card while the lower 54dp sits behind it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 82.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .padding(start = 24.dp, end = 24.dp, top = 24.dp, bottom = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // A blank version string is shown as "--" after the fixed prefix.
                    Text(
                        text = "抢先体验V.${versionNumber.ifBlank { "--" }}",
                        color = Color(0xFF222222),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    when (state) {
                        UpdateState.DOWNLOADING,
                        UpdateState.DOWNLOADED -> DownloadingContent(
                            descriptionHtml = descriptionHtml,
                            progress = progress,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // After a failure the retry body is built as forced, so the dismiss link
                        // is hidden and its callback is a no-op, and the same onUpdateClick serves
                        // as the retry action. Back press and tap outside still follow canDismiss,
                        // which here depends on isForced alone.
                        UpdateState.FAILED -> PromptContent(
                            descriptionHtml = descriptionHtml,
                            isForced = true,
                            onUpdateClick = onUpdateClick,
                            onDismissClick = {},
                            buttonText = "重新下载",
                            modifier = Modifier.fillMaxWidth()
                        )
                        UpdateState.PROMPT -> PromptContent(
                            descriptionHtml = descriptionHtml,
                            isForced = isForced,
                            onUpdateClick = onUpdateClick,
                            onDismissClick = onDismissClick,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the description above a progress bar, a percentage label and a waiting message. Nothing
 * here is clickable, so dismissal depends only on the dialog's back press and tap-outside
 * handling.
 */
@Composable
private fun DownloadingContent(
    descriptionHtml: String,
    progress: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        UpdateDescriptionView(
            descriptionHtml = descriptionHtml,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 180.dp)
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Converts the percentage to a fraction: 45 becomes 0.45 and fills 45% of the bar's width.
        GradientProgressBar(
            progress = progress.toFloat() / 100f,
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Prints the integer as given, without clamping.
        Text(
            text = "$progress%",
            color = Color(0xFF666666),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(6.dp))

        Text(
            text = "新版本正在努力更新中，请耐心等待...",
            color = Color(0xFF999999),
            fontSize = 13.sp
        )
    }
}

/**
 * Draws a grey rounded track and, for any positive progress, a pink gradient fill clipped to the
 * same corners.
 */
@Composable
private fun GradientProgressBar(
    progress: Float,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFFF0F0F0)),
        contentAlignment = Alignment.TopStart
    ) {
        // At zero or negative progress no fill is drawn. Values above 1 are clamped, so 1.2 draws
        // the same full-width fill as 1.0.
        if (progress > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFFFF3578), Color(0xFFFF43BA))
                        )
                    )
            )
        }
    }
}

/**
 * Shows the description and a full-width update button whose label defaults to the update text.
 * Unless isForced is set, it also shows a tappable link that calls onDismissClick.
 */
@Composable
private fun PromptContent(
    descriptionHtml: String,
    isForced: Boolean,
    onUpdateClick: () -> Unit,
    onDismissClick: () -> Unit,
    buttonText: String = "立即更新",
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        UpdateDescriptionView(
            descriptionHtml = descriptionHtml,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 180.dp)
        )

        Spacer(modifier = Modifier.height(12.dp))

        // A 999dp corner radius exceeds half the 42dp height, so the button is drawn as a pill
        // with fully round ends.
        Button(
            onClick = onUpdateClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFFF3158)
            )
        ) {
            Text(
                text = buttonText,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // The dismiss link exists only for prompts that are not forced.
        if (!isForced) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "暂不升级",
                color = Color(0xFF9E9E9E),
                fontSize = 13.sp,
                modifier = Modifier.clickable(onClick = { onDismissClick() })
            )
        }
    }
}

/**
 * Uses a platform ScrollView holding a TextView so the HTML can be shown as Spanned text with a
 * styled scrollbar. The factory builds the views once, and update sets the text after creation and
 * again whenever it runs on recomposition.
 */
@Composable
private fun UpdateDescriptionView(
    descriptionHtml: String,
    modifier: Modifier = Modifier
) {
    // With the callers' heightIn(max = 180dp), the ScrollView grows with its text up to 180dp and
    // scrolls beyond that. A blank description is replaced by placeholder text before parsing, and
    // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
    AndroidView(
        factory = { context ->
            val paddingPx = (18 * context.resources.displayMetrics.density).toInt()

            val textView = TextView(context).apply {
                setTextColor(android.graphics.Color.parseColor("#333333"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setLineSpacing(0f, 1.4f)
                // The 18dp right padding keeps the text clear of the 14dp scrollbar drawn inside
                // the view; at density 3 that is 54px of padding beside a 42px bar.
                setPadding(0, 0, paddingPx, 0)
            }
            ScrollView(context).apply {
                isVerticalScrollBarEnabled = true
                // With fading off, the scrollbar stays visible instead of hiding after scrolling
                // stops.
                isScrollbarFadingEnabled = false
                scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
                scrollBarSize = (14 * context.resources.displayMetrics.density).toInt()
                overScrollMode = View.OVER_SCROLL_NEVER

                // Thumb and track share a 7dp corner radius, half the 14dp bar width, which gives
                // them round ends.
                val thumb = GradientDrawable().apply {
                    setColor(android.graphics.Color.parseColor("#FFEEF1"))
                    cornerRadius = 7 * context.resources.displayMetrics.density
                }
                val track = GradientDrawable().apply {
                    setColor(android.graphics.Color.parseColor("#FFF8F9"))
                    cornerRadius = 7 * context.resources.displayMetrics.density
                }
                // These drawable setters exist only from API 29, so older devices keep the default
                // scrollbar look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    verticalScrollbarThumbDrawable = thumb
                    verticalScrollbarTrackDrawable = track
                }

                // The TextView must stay the only child, at index 0, because update reads it back
                // with getChildAt(0) and a cast.
                addView(
                    textView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
        },
        modifier = modifier,
        update = { scrollView ->
            val source = if (descriptionHtml.isBlank()) "暂无更新说明" else descriptionHtml
            val text = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val textView = scrollView.getChildAt(0) as TextView
            textView.text = text
        }
    )
}
