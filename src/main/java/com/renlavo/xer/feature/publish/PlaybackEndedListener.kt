/*
 * Forwards only the ended playback state to the callback, always passing false; every other state
 * change is ignored.
 */
package com.renlavo.xer.feature.publish

import androidx.media3.common.Player

/**
 * 播放结束监听
 */
class PlaybackEndedListener(private val callback: (Boolean) -> Unit) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            callback.invoke(false)
        }
    }
}
