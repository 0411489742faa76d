/*
 * Plays one video in landscape fullscreen with a Media3 ExoPlayer and draws a Compose overlay of
 * gestures and controls on top of it. The player is built once and remembered. Several effects
 * keep it in step with Compose state: play or pause follows isPaused, appInForeground and
 * isDragging, speed follows the long-press and lock flags, and progress comes from a 250 ms poll.
 * Taps, double taps and long presses on a full-screen layer change that state, and the bottom bar
 * seeks by tap or drag. Exiting fades alpha out over 200 ms and sets portrait, then calls onExit
 * with the playback position and the paused flag.
 */
package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.renlavo.xer.feature.video.DoubleTapLikeAnimation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Uses integer division, so partial seconds are dropped; 125500 ms becomes 125 s, shown as "2:05".
 * Minutes are not folded into hours, so 3725000 ms shows as "62:05".
 */
private fun formatDuration(ms: Long): String {
    val totalSeconds = ms / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%d:%02d", minutes, seconds)
}

/**
 * The checks run from the largest threshold down, so 10000 and above always use the "w" suffix:
 * 12345 gives "1.2w", 1500 gives "1.5k" and 999 is returned unchanged. String.format uses the
 * default locale, so the decimal separator follows the device setting.
 */
private fun formatCount(count: Int): String {
    if (count >= 10000) {
        return String.format("%.1fw", count / 10000.0f)
    }
    if (count >= 1000) {
        return String.format("%.1fk", count / 1000.0f)
    }
    return count.toString()
}

/**
 * initialPositionMs and initialFlag seed the start position and the paused state. onExit receives
 * the position in milliseconds and whether playback was paused. When an optional callback is null,
 * its button only changes local state, except for share, which then does nothing.
 */
@Composable
fun FullscreenVideoScreen(
    videoUrl: String,
    coverUrl: String,
    initialPositionMs: Long = 0L,
    initialFlag: Boolean = false,
    info: FullscreenVideoInfo = FullscreenVideoInfo(),
    onExit: (Long, Boolean) -> Unit,
    onLikeChanged: ((Boolean) -> Unit)? = null,
    onFavoriteChanged: ((Boolean) -> Unit)? = null,
    onComment: (() -> Unit)? = null,
    onShare: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // This is the user's pause intent only; the effect that actually plays or pauses also weighs
    // foreground state and dragging.
    var isPaused by remember { mutableStateOf(initialFlag) }
    var currentProgress by remember { mutableFloatStateOf(0f) }
    var duration by remember { mutableLongStateOf(0L) }
    // Starts true so the centre spinner is already up before the first state callback arrives; it
    // is shown only while not paused.
    var isBuffering by remember { mutableStateOf(true) }
    var appInForeground by remember { mutableStateOf(true) }
    // Set once by the readiness loop below; it swaps the cover image for the PlayerView.
    var isPlayerReady by remember { mutableStateOf(false) }
    // Drives exitAlpha, and exitFullscreen's 200 ms delay matches this tween, so onExit fires
    // after the fade finishes.
    var isExiting by remember { mutableStateOf(false) }
    val exitAlpha by animateFloatAsState(
        targetValue = if (isExiting) 0f else 1f,
        animationSpec = tween(200),
        label = "exitAlpha"
    )
    var showControls by remember { mutableStateOf(true) }
    var isDragging by remember { mutableStateOf(false) }
    var dragProgress by remember { mutableFloatStateOf(0f) }
    // Width in pixels taken from onGloballyPositioned; it stays 0 until first layout, so the seek
    // math skips any gesture while it is 0.
    var progressBarWidth by remember { mutableFloatStateOf(0f) }
    val likeAnimations = remember { mutableStateListOf<LikeAnimationState>() }
    var isLongPressing by remember { mutableStateOf(false) }
    var isSpeedLocked by remember { mutableStateOf(false) }
    var longPressStartX by remember { mutableFloatStateOf(0f) }
    var longPressStartY by remember { mutableFloatStateOf(0f) }
    // Index into speeds used while a long press is held; it is coerced into speeds.indices before
    // use, so a shorter list cannot go out of range.
    var longPressSpeedIndex by remember { mutableIntStateOf(4) }
    var showSpeedMenu by remember { mutableStateOf(false) }
    val speeds = FloatFormatter.speedOptions()
    // Index 1 is the value restored after a long press ends or the lock is cleared. currentSpeed
    // is applied only while locked or long-pressing; otherwise 1.0f is used.
    var selectedSpeedIndex by remember { mutableIntStateOf(1) }
    val currentSpeed = speeds[selectedSpeedIndex]
    // Keyed on the incoming values, so new info from the caller replaces the local toggles, while
    // local taps persist across recompositions until then.
    var isLiked by remember(info.isLiked) { mutableStateOf(info.isLiked) }
    var likeCount by remember(info.likeCount) { mutableIntStateOf(info.likeCount) }
    var isFavorited by remember(info.isFavorited) { mutableStateOf(info.isFavorited) }
    var favoriteCount by remember(info.favoriteCount) { mutableIntStateOf(info.favoriteCount) }
    var isDescriptionExpanded by remember { mutableStateOf(false) }
    // Remembered without a key, so a later change to videoUrl does not rebuild the player. The
    // buffer arguments are min 5000 ms, max 30000 ms, 1000 ms buffered before playback starts and
    // 2000 ms after a rebuffer. REPEAT_MODE_ONE loops the clip.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).setLoadControl(
            DefaultLoadControl.Builder().setBufferDurationsMs(5000, 30000, 1000, 2000).build()
        ).build().apply {
            val dataSourceFactory = PlayerPool.createCacheDataSourceFactory(context)
            val mediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUrl))
            setMediaSource(mediaSource)
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
        }
    }

    // Waits until the player is ready, then restores the start position and hides the cover
    LaunchedEffect(exoPlayer, initialPositionMs) {
        // Polls every 50 ms rather than using a listener. The start position is applied exactly
        // once, after READY with a known duration, and the loop then ends.
        while (true) {
            if (exoPlayer.playbackState == Player.STATE_READY && exoPlayer.duration > 0L) {
                if (initialPositionMs > 0L) {
                    exoPlayer.seekTo(initialPositionMs)
                }
                currentProgress = if (exoPlayer.duration > 0L) {
                    (exoPlayer.currentPosition.toFloat() / exoPlayer.duration).coerceIn(0f, 1f)
                } else {
                    0f
                }
                isPlayerReady = true
                isBuffering = false
                break
            }
            delay(50L)
        }
    }
    // Keyed on Unit, so this setup runs once. Disposal shows the system bars again and releases
    // the player it owns; portrait orientation is set by exitFullscreen, not here.
    DisposableEffect(Unit) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val window = activity?.window
        val insetsController = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        onDispose {
            insetsController?.show(WindowInsetsCompat.Type.systemBars())
            exoPlayer.release()
        }
    }
    // Pauses playback when headphones are unplugged
    DisposableEffect(exoPlayer) {
        // Sets isPaused as well as pausing the player; otherwise the play/pause effect, which keys
        // on isPaused, would not keep it paused.
        val noisyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    isPaused = true
                    exoPlayer.pause()
                }
            }
        }
        // Failures are swallowed on both register and unregister, so a failed registration does
        // not crash the screen, and unregistering a receiver that was never registered is ignored.
        try {
            context.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        } catch (e: Exception) {
        }
        onDispose {
            try {
                context.unregisterReceiver(noisyReceiver)
            } catch (e: Exception) {
            }
        }
    }
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME yields true. Every other event, including ON_START, sets it false, so the
        // play effect pauses as soon as the screen leaves the resumed state.
        val observer = LifecycleEventObserver { _, event ->
            appInForeground = event == Lifecycle.Event.ON_RESUME
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    DisposableEffect(exoPlayer) {
        // isBuffering is rewritten on every state change. Duration is read only on READY and
        // clamped at 0 because ExoPlayer reports an unset duration as a negative constant.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                isBuffering = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_READY) {
                    duration = exoPlayer.duration.coerceAtLeast(0L)
                }
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
        }
    }
    // The only place that decides play versus pause; it reruns whenever any key changes. Starting
    // a drag pauses playback, and releasing resumes it unless the user had paused.
    LaunchedEffect(isPaused, appInForeground, isDragging) {
        if (!isPaused && appInForeground && !isDragging) {
            exoPlayer.play()
        } else {
            exoPlayer.pause()
        }
    }
    // Normal speed unless the speed is locked from the menu or a long press is held; then the
    // selected entry in speeds applies.
    LaunchedEffect(isLongPressing, isSpeedLocked, currentSpeed) {
        exoPlayer.setPlaybackSpeed(if (!isSpeedLocked && !isLongPressing) 1.0f else currentSpeed)
    }
    LaunchedEffect(exoPlayer) {
        // Updates only while playing and not dragging, so a drag preview is not overwritten and a
        // seek made while paused keeps the value it set.
        while (true) {
            if (exoPlayer.isPlaying && exoPlayer.duration > 0L && !isDragging) {
                currentProgress = (exoPlayer.currentPosition.toFloat() / exoPlayer.duration).coerceIn(0f, 1f)
            }
            delay(250L)
        }
    }
    // Hides the controls after a while unless playback is paused
    LaunchedEffect(showControls, isPaused) {
        // Changing either key restarts the timer, so a tap that reveals the controls gives a fresh
        // 3 s, and pausing cancels the hide entirely.
        if (showControls && !isPaused) {
            delay(3000L)
            showControls = false
        }
    }

    fun exitFullscreen() {
        // The isExiting guard makes back and the buttons trigger the exit only once. The position
        // is read after the delay, when the fade has finished.
        if (isExiting) return
        isExiting = true
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        scope.launch {
            delay(200L)
            onExit(exoPlayer.currentPosition, isPaused)
        }
    }

    fun addLike(offset: Offset) {
        // Every double tap adds its own animation with a unique id, but only the first like raises
        // the count and notifies. A double tap never unlikes. Each entry is removed by id after
        // 1000 ms.
        val animState = LikeAnimationState(UUID.randomUUID().toString(), offset.x, offset.y)
        likeAnimations.add(animState)
        if (!isLiked) {
            isLiked = true
            likeCount += 1
            onLikeChanged?.invoke(true)
        }
        scope.launch {
            delay(1000L)
            likeAnimations.removeIf { it.id == animState.id }
        }
    }

    // System back takes the same fade-and-exit path as the back icon.
    BackHandler {
        exitFullscreen()
    }
    // While dragging, the bar, thumb and time label show the drag preview rather than the polled
    // position.
    val displayProgress = if (isDragging) dragProgress else currentProgress
    // The bar grows from 4 dp to 8 dp while dragging to show the drag is active.
    val progressBarHeight by animateDpAsState(
        targetValue = if (isDragging) 8.dp else 4.dp,
        animationSpec = tween(150),
        label = "progressBarHeight"
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .graphicsLayer {
                alpha = exitAlpha
            }
    ) {
        // The cover and its spinner appear at once (a zero-length fade in) and fade out over 300
        // ms once the player is ready.
        AnimatedVisibility(
            visible = !isPlayerReady,
            enter = fadeIn(animationSpec = tween(0)),
            exit = fadeOut(tween(300))
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                AsyncImage(
                    model = coverUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color.White,
                    strokeWidth = 3.dp
                )
            }
        }
        // The factory runs once. The built-in controller is off because all controls are Compose.
        // Alpha keeps the view invisible until the player is ready, while it still holds its
        // surface.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    alpha = if (isPlayerReady) 1f else 0f
                }
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                // Long press plays at a higher speed until the finger is lifted
                .pointerInput(isSpeedLocked) {
                    awaitEachGesture {
                        // requireUnconsumed = false lets this handler see the same down events
                        // that detectTapGestures in the next modifier also handles.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        longPressStartX = down.position.x
                        longPressStartY = down.position.y
                        var released = false
                        // released becomes true if the finger lifts or the gesture is cancelled
                        // within the long-press timeout. Only a press still held after the timeout
                        // turns on the speed boost.
                        withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                            waitForUpOrCancellation()
                            released = true
                        }
                        if (!released && !isSpeedLocked) {
                            isLongPressing = true
                            selectedSpeedIndex = longPressSpeedIndex.coerceIn(speeds.indices)
                            // Keeps reading events until no pointer is pressed, so the boost lasts
                            // exactly as long as any finger stays down; then the default index 1
                            // is restored.
                            do {
                                val event = awaitPointerEvent()
                            } while (event.changes.any { it.pressed })
                            isLongPressing = false
                            selectedSpeedIndex = 1
                        }
                    }
                }
                .pointerInput(isSpeedLocked, showControls, showSpeedMenu) {
                    // Passing an empty onLongPress means a held press is taken as a long press and
                    // does not also fire onTap, so the speed boost never toggles pause. Because
                    // onDoubleTap is set, onTap waits out the double-tap timeout.
                    detectTapGestures(
                        onDoubleTap = { offset ->
                            if (!isLongPressing) {
                                addLike(offset)
                            }
                        },
                        onLongPress = { },
                        onPress = { },
                        onTap = {
                            if (!isLongPressing) {
                                // Checked in order: close the speed menu, else clear a locked
                                // speed, else toggle pause if the controls are visible, else only
                                // reveal them. A tap on hidden controls therefore never pauses.
                                if (showSpeedMenu) {
                                    showSpeedMenu = false
                                } else if (isSpeedLocked) {
                                    isSpeedLocked = false
                                    selectedSpeedIndex = 1
                                } else if (showControls) {
                                    isPaused = !isPaused
                                } else {
                                    showControls = true
                                }
                            }
                        }
                    )
                }
        )
        // Draws one animation per list entry; entries leave the list through addLike's 1 s timer.
        likeAnimations.forEach { animState ->
            DoubleTapLikeAnimation(animState, Modifier.fillMaxSize())
        }
        // Badge shown only for the length of a held long press, with the boosted speed's label.
        AnimatedVisibility(
            visible = isLongPressing,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(tween(100)) + scaleIn(tween(100)),
            exit = fadeOut(tween(200)) + scaleOut(tween(200))
        ) {
            Box(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = FloatFormatter.speedLabel(currentSpeed),
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "倍速播放中",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp
                    )
                }
            }
        }
        // Hidden while paused, so a buffered but paused player shows only the play icon.
        AnimatedVisibility(
            visible = isBuffering && !isPaused,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(200))
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = Color.White,
                strokeWidth = 3.dp
            )
        }
        // Shown only when paused and the controls are visible, so it disappears with the auto-hide
        // timer only if playback resumes.
        AnimatedVisibility(
            visible = isPaused && showControls,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn() + scaleIn(),
            exit = fadeOut() + scaleOut()
        ) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = Color.White
            )
        }
        // Everything inside fades with showControls; the speed menu is nested here, so hiding the
        // controls hides the menu too.
        AnimatedVisibility(
            visible = showControls,
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(200))
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                        .align(Alignment.TopStart),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(AppDrawables.back),
                        contentDescription = "返回",
                        modifier = Modifier
                            .size(24.dp)
                            .clickable {
                                exitFullscreen()
                            }
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // Joins the title with each tag written as "#tag " and trims the trailing
                    // space; title "Hi" with tags [a, b] gives "Hi #a #b", and with no title only
                    // the tags remain.
                    val titleText = buildString {
                        if (info.title.isNotBlank()) {
                            append(info.title)
                        }
                        if (info.tags.isNotEmpty()) {
                            if (isNotBlank()) append(" ")
                            info.tags.forEach { topic ->
                                append("#$topic ")
                            }
                        }
                    }.trim()
                    if (titleText.isNotBlank()) {
                        // Tapping the text switches between one ellipsized line and unlimited
                        // lines.
                        Text(
                            text = titleText,
                            color = Color.White,
                            fontSize = 12.sp,
                            modifier = Modifier
                                .weight(1f)
                                .clickable { isDescriptionExpanded = !isDescriptionExpanded },
                            maxLines = if (isDescriptionExpanded) Int.MAX_VALUE else 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The toggle label depends only on character count, above 20, not on
                        // whether the text actually overflows.
                        if (titleText.length > 20) {
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = if (isDescriptionExpanded) "收起" else "展开",
                                modifier = Modifier.clickable { isDescriptionExpanded = !isDescriptionExpanded },
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = 12.sp
                            )
                        }
                    } else {
                        // Keeps the share icon at the far end when there is no title text.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    Image(
                        painter = painterResource(AppDrawables.share),
                        contentDescription = "分享",
                        modifier = Modifier
                            .size(24.dp)
                            .clickable {
                                onShare?.invoke()
                                if (onShare != null) {
                                    exitFullscreen()
                                }
                            }
                    )
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                ) {
                    // Elapsed time comes from duration times displayProgress, so a drag previews
                    // the target time; with a duration of 90000 and progress 0.5 it shows "0:45  /
                    // 1:30".
                    Text(
                        text = "${formatDuration((duration * displayProgress).toLong())}  /  ${formatDuration(duration)}",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The 24 dp touch area is taller than the visual bar so it is easier to hit.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(24.dp)
                            .onGloballyPositioned { coordinates ->
                                progressBarWidth = coordinates.size.width.toFloat()
                            }
                            // Tapping the bar seeks to that position
                            .pointerInput(duration) {
                                detectTapGestures { offset ->
                                    if (duration > 0L && progressBarWidth > 0f) {
                                        val ratio = (offset.x / progressBarWidth).coerceIn(0f, 1f)
                                        exoPlayer.seekTo((ratio * duration).toLong())
                                        currentProgress = ratio
                                    }
                                }
                            }
                            // Dragging along the bar previews the position and seeks on release
                            .pointerInput(duration) {
                                // Setting isDragging pauses the player and freezes the poll. Only
                                // onDragEnd seeks, to the last preview ratio, and a cancelled drag
                                // leaves the position unchanged.
                                detectHorizontalDragGestures(
                                    onDragStart = { offset ->
                                        isDragging = true
                                        if (progressBarWidth > 0f) {
                                            dragProgress = (offset.x / progressBarWidth).coerceIn(0f, 1f)
                                        }
                                    },
                                    onDragEnd = {
                                        if (duration > 0L) {
                                            exoPlayer.seekTo((dragProgress * duration).toLong())
                                            currentProgress = dragProgress
                                        }
                                        isDragging = false
                                    },
                                    onDragCancel = {
                                        isDragging = false
                                    },
                                    onHorizontalDrag = { change, _ ->
                                        change.consume()
                                        if (progressBarWidth > 0f) {
                                            dragProgress = (change.position.x / progressBarWidth).coerceIn(0f, 1f)
                                        }
                                    }
                                )
                            },
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(progressBarHeight)
                                .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
                        ) {
                            // Fills the same fraction of the track as displayProgress.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(displayProgress)
                                    .height(progressBarHeight)
                                    .background(Color.White, RoundedCornerShape(2.dp))
                            )
                        }
                        // Subtracting 6 dp, half the 12 dp thumb, centres it on the progress
                        // point; at 0.5 on a 1000 px bar it sits at 500 px minus 6 dp in pixels.
                        Box(
                            modifier = Modifier
                                .offset {
                                    IntOffset(
                                        (displayProgress * progressBarWidth).roundToInt() - 6.dp.roundToPx(),
                                        0
                                    )
                                }
                                .size(12.dp)
                                .background(Color.White, CircleShape)
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            modifier = Modifier.clickable {
                                // Toggles both ways, unlike a double tap; the count is clamped at
                                // 0 so unliking from 0 stays 0.
                                val liked = !isLiked
                                isLiked = liked
                                likeCount = (likeCount + if (liked) 1 else -1).coerceAtLeast(0)
                                onLikeChanged?.invoke(liked)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(if (isLiked) AppDrawables.likeFilled else AppDrawables.like),
                                contentDescription = "点赞",
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = formatCount(likeCount),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier.width(20.dp))
                        Row(
                            modifier = Modifier.clickable {
                                // Always exits after notifying, whether or not a comment callback
                                // exists.
                                onComment?.invoke()
                                exitFullscreen()
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(AppDrawables.comment),
                                contentDescription = "评论",
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = formatCount(info.commentCount),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier.width(20.dp))
                        Row(
                            modifier = Modifier.clickable {
                                // Toggles the favorite and moves the count by one in the matching
                                // direction before notifying the caller.
                                val favorited = !isFavorited
                                isFavorited = favorited
                                favoriteCount += if (favorited) 1 else -1
                                onFavoriteChanged?.invoke(favorited)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(
                                    if (isFavorited) AppDrawables.favoriteFilled else AppDrawables.favorite
                                ),
                                contentDescription = "收藏",
                                modifier = Modifier.size(24.dp)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = formatCount(favoriteCount),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        // The label shows the locked speed with an "x" suffix, or fixed text when
                        // no speed is locked.
                        Box(
                            modifier = Modifier
                                .clickable { showSpeedMenu = !showSpeedMenu }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = if (isSpeedLocked) FloatFormatter.formatSpeed(currentSpeed) + "x" else "倍速",
                                color = Color.White,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                // zIndex 10 draws the menu above its siblings in this Box, along the end edge at
                // full height.
                AnimatedVisibility(
                    visible = showSpeedMenu,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .zIndex(10f),
                    enter = fadeIn(tween(200)),
                    exit = fadeOut(tween(200))
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(120.dp)
                            .background(Color.Black.copy(alpha = 0.8f))
                            .padding(vertical = 16.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        speeds.forEachIndexed { index, speed ->
                            val selected = isSpeedLocked && index == selectedSpeedIndex
                            Text(
                                text = FloatFormatter.formatSpeed(speed) + "x",
                                modifier = Modifier
                                    .clickable {
                                        selectedSpeedIndex = index
                                        isSpeedLocked = true
                                        showSpeedMenu = false
                                    }
                                    .padding(vertical = 12.dp),
                                color = if (selected) Color.White else Color.White.copy(alpha = 0.6f),
                                fontSize = 14.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }
    }
}
