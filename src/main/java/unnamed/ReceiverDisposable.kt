/*
 * Unregisters the noisy-audio receiver when the effect is disposed; any exception, such as for a
 * receiver not registered, is swallowed.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverDisposable(
    private val context: Context,
    private val receiver: AudioBecomingNoisyReceiver
) : DisposableEffectResult {
    override fun dispose() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // Failures to unregister are ignored.
        }
    }
}
