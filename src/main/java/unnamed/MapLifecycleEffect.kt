/*
 * Undoes bindMapLifecycle when the map effect leaves composition. It removes the observer, clears
 * the resumed flag, then pauses and destroys the stored MapView, printing any exception so
 * disposal still completes.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.MapView

class MapLifecycleEffect(
    val lifecycleOwner: LifecycleOwner,
    val observer: LifecycleEventObserver,
    val isResumed: MutableState<Boolean>,
    val mapView: MutableState<MapView?>
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first, so no later lifecycle event reaches the map after it is destroyed.
        lifecycleOwner.lifecycle.removeObserver(observer)
        try {
            setResumed(isResumed, false)
            readMapView(mapView)?.onPause()
            readMapView(mapView)?.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
