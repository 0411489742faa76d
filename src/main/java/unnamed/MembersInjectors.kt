/*
 * Holds setters for the @Inject fields of MainActivity and WebViewActivity. Each method writes one
 * given dependency into one field of the given activity and returns nothing. The caller decides
 * which instances are passed and in what order.
 */
package unnamed

import com.renlavo.xer.MainActivity
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.util.WeChatPayHelper
import com.renlavo.xer.mine.WebViewActivity

/** Sets MainActivity's @Inject fields; called by XerHiltComponents.injectMainActivity. */
object MainActivityMembersInjector {
    @JvmStatic
    fun injectAppLaunchStore(instance: MainActivity, appLaunchStore: AppLaunchStore) {
        instance.appLaunchStore = appLaunchStore
    }

    @JvmStatic
    fun injectPrivacySettingsStore(instance: MainActivity, settingsStore: PrivacySettingsStore) {
        instance.settingsStore = settingsStore
    }

    @JvmStatic
    fun injectTokenStore(instance: MainActivity, tokenStore: TokenStore) {
        instance.tokenStore = tokenStore
    }

    @JvmStatic
    fun injectQqShareHelper(instance: MainActivity, qqShareHelper: QqShareHelper) {
        instance.qqShareHelper = qqShareHelper
    }
}

/** Sets WebViewActivity's @Inject fields; called by XerHiltComponents.injectWebViewActivity. */
object WebViewActivityMembersInjector {
    @JvmStatic
    fun injectTokenStore(instance: WebViewActivity, tokenStore: TokenStore) {
        instance.tokenStore = tokenStore
    }

    @JvmStatic
    fun injectWeChatPayHelper(instance: WebViewActivity, weChatPayHelper: WeChatPayHelper) {
        instance.weChatPayHelper = weChatPayHelper
    }

    @JvmStatic
    fun injectApiService(instance: WebViewActivity, apiService: ApiService) {
        instance.apiService = apiService
    }

    @JvmStatic
    fun injectMiniProgramLauncher(instance: WebViewActivity, miniProgramLauncher: MiniProgramLauncher) {
        // The launcher is stored in the field named weChatMiniProgramHelper, not in a field named
        // after the parameter.
        instance.weChatMiniProgramHelper = miniProgramLauncher
    }

    @JvmStatic
    fun injectQqShareHelper(instance: WebViewActivity, qqShareHelper: QqShareHelper) {
        instance.qqShareHelper = qqShareHelper
    }
}
