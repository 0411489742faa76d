package unnamed

import android.content.Context
import android.content.Intent
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import timber.log.Timber

/**
 * QQ share: the activities that can start a QQ share (MainActivity, WebViewActivity) pass every
 * activity result here, and the QQ SDK reports the share result from it.
 */
class QqShareHelper @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    private val shareListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            Timber.d("QQ share complete: %s", response)
        }

        override fun onError(error: UiError?) {
            Timber.w("QQ share failed: code=%d msg=%s", error?.errorCode ?: -1, error?.errorMessage)
        }

        override fun onCancel() {
            Timber.d("QQ share cancelled")
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)
    }
}
