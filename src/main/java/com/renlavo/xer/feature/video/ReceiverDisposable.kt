/*
 * Cleanup handle for a Compose DisposableEffect that unregisters receiver on dispose.
 */
package com.renlavo.xer.feature.video

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

// 广播接收器清理句柄，离开组合时注销接收器
class ReceiverDisposable(
    private val context: Context,
    private val receiver: AudioNoisyReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when it is disposed twice.
            context.unregisterReceiver(receiver)
        } catch (_: Exception) {
            // 注销失败时忽略异常
        }
    }
}
