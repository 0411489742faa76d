/*
 * Reads a payment result code and message from a broadcast intent and writes them to the debug
 * log.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

internal class PaymentResultReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        if (intent == null) return
        // -1 when the intent has no code extra; a missing message becomes an empty string.
        val code = intent.getIntExtra("pay_result_code", -1)
        val msg = intent.getStringExtra("pay_result_message").orEmpty()
        // 这里只打日志
        Log.d("MineScreen", "Broadcast payment result: code=$code, message=$msg")
    }
}
