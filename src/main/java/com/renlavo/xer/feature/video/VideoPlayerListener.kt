/*
 * Bridges player events to the screen: reports duration once ready, buffering on every state
 * change, logs time to the first rendered frame once, and derives portrait orientation from video
 * size.
 */
package com.renlavo.xer.feature.video

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerListener(private val url: String, private val firstFrameReported: MutableState<Boolean>, private val startTimeMs: MutableLongState, private val hasRenderedFrame: MutableState<Boolean>, private val player: ExoPlayer, private val onDuration: (Long) -> Unit, private val onBuffering: (Boolean) -> Unit, private val onPortrait: (Boolean) -> Unit, private val onVideoSize: (Int, Int) -> Unit, private val isPortrait: MutableState<Boolean>) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY && player.duration > 0L) {
            onDuration(player.duration)
        }
        // Called for each state change, so buffering is reset to false once the player leaves
        // STATE_BUFFERING.
        onBuffering(state == Player.STATE_BUFFERING)
    }

    override fun onRenderedFirstFrame() {
        // Logs only while firstFrameReported is false and startTimeMs is positive;
        // hasRenderedFrame is set regardless.
        if (!firstFrameReported.value && startTimeMs.longValue > 0L) {
            val costMs = SystemClock.elapsedRealtime() - startTimeMs.longValue
            Log.d("VideoFirstFrame", "url=$url firstFrameCostMs=$costMs")
            firstFrameReported.value = true
        }
        hasRenderedFrame.value = true
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (videoSize.width > 0 && videoSize.height > 0) {
            // Square video counts as portrait, e.g. 1080x1080 gives true; zero sizes are skipped.
            isPortrait.value = videoSize.height >= videoSize.width
            onPortrait(isPortrait.value)
            onVideoSize(videoSize.width, videoSize.height)
        }
    }
}
