/*
 * Requests a single location fix from the AMap location client and reports the result through two
 * callbacks. Each request builds a fresh client and listener and keeps them in the two fields. The
 * listener routes its result to onSuccess or onError and then tears the client down through
 * release, which each new request also calls first.
 */
package unnamed

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import timber.log.Timber

class LocationProvider @Inject constructor(
    @ApplicationContext val context: Context
) {
    var locationClient: AMapLocationClient? = null
    var locationListener: AMapLocationListener? = null

    companion object {}

    /**
     * The privacy flags are set once per instance, before requestLocation constructs any client.
     */
    init {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
    }

    fun requestLocation(
        onSuccess: (AMapLocation) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // Discards any earlier client first, so at most one client is held at a time.
            release()
            locationClient = AMapLocationClient(context)
            
            with(AMapLocationClientOption()) {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                // One-shot mode: the client delivers one result and prefers the most recent fix;
                // the HTTP timeout below is 20000 ms.
                isOnceLocation = true
                isOnceLocationLatest = true
                httpTimeOut = 20000
                isNeedAddress = true
                locationClient?.setLocationOption(this)
            }

            locationListener = AMapLocationListener { location ->
                location?.let {
                    // An errorCode of 0 means success; any other code goes to onError along with
                    // the client's error text.
                    if (it.errorCode == 0) {
                        Timber.d("Location success: ${it.address}")
                        onSuccess(it)
                    } else {
                        Timber.e("Location error: ${it.errorCode}, ${it.errorInfo}")
                        onError("定位失败: ${it.errorInfo}")
                    }
                } ?: onError("定位失败: 未获取到位置信息")
                // Runs after either callback, so the client is destroyed as soon as one result
                // arrives.
                release()
            }

            locationClient?.setLocationListener(locationListener)
            locationClient?.startLocation()

        } catch (e: Exception) {
            Timber.e(e, "Location error")
            onError("定位失败: ${e.message}")
        }
    }

    fun release() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        locationListener = null
    }
}
