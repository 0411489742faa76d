/*
 * Pauses the given player when the system broadcasts that audio is becoming noisy, such as when
 * headphones are unplugged; other intents are ignored.
 */
package com.renlavo.xer.feature.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.media3.exoplayer.ExoPlayer

class AudioNoisyReceiver(private val player: ExoPlayer) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent?.action) {
            player.pause()
        }
    }
}
