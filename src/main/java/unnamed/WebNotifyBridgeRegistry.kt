package unnamed

import android.content.Context
import timber.log.Timber

/**
 * App-wide registry of the web notification bridge: registered at app start with the
 * application context, told when the X5 kernel has finished initialising (successfully or not).
 */
object WebNotifyBridgeRegistry {

    @Volatile
    var appContext: Context? = null
        private set

    /** True once X5 init has finished; set after register. */
    @Volatile
    var x5Ready: Boolean = false
        private set

    fun register(context: Context) {
        appContext = context.applicationContext
        Timber.d("web notify bridge registered")
    }

    fun onX5Ready() {
        x5Ready = true
        Timber.d("web notify bridge: X5 ready")
    }
}
