/*
 * Launches a WeChat mini program through the WeChat open SDK. getWxApi builds and registers the
 * SDK handle on first use, then reuses it. launchMiniProgram returns false without sending
 * anything when WeChat is not installed; otherwise it returns the result of sendReq.
 */
package unnamed

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import timber.log.Timber

class MiniProgramLauncher @Inject constructor(
  @ApplicationContext private val context: Context,
) {

  /**
   * Kotlin's default lazy is synchronized, so createWxApi runs at most once per launcher, even
   * across threads.
   */
  private val wxApiLazy = lazy { createWxApi(this) }

  fun getWxApi(): IWXAPI = wxApiLazy.value

  fun isWeChatInstalled(): Boolean = getWxApi().isWXAppInstalled

  fun launchMiniProgram(
    path: String? = null,
    miniprogramType: Int = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE,
  ): Boolean {
    if (!isWeChatInstalled()) {
      Timber.w("WeChat is not installed")
      return false
    }

    val req = WXLaunchMiniProgram.Req().apply {
      userName = "MINI_PROGRAM_ORIGINAL_ID_PLACEHOLDER"
      // A null path is sent as an empty string.
      this.path = path.orEmpty()
      this.miniprogramType = miniprogramType
    }

    Timber.d("Launching mini program: originalId=${req.userName}, path=$path")
    return getWxApi().sendReq(req)
  }

  companion object {
    private fun createWxApi(launcher: MiniProgramLauncher): IWXAPI = WXAPIFactory
      .createWXAPI(
        launcher.context,
        "WECHAT_APP_ID_PLACEHOLDER",
        true,
      )
      .apply {
        registerApp("WECHAT_APP_ID_PLACEHOLDER")
      }
  }
}
