/*
 * On disposal, unregisters the payment receiver from its context and logs, rather than throws, any
 * failure, such as the receiver never having been registered.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverDisposer(
    private val context: Context,
    private val receiver: PaymentResultReceiver
) : DisposableEffectResult {
    override fun dispose() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            Log.e("MineScreen", "Failed to unregister receiver", e)
        }
    }
}
