/*
 * Drives the in-app web page end to end, from the Intent the Mine drawer starts through the page's
 * loading to its "android" JavaScript bridge. Activities are built from the captured Intents, and
 * bridge methods are invoked by reflection as page script would call them. Each started activity
 * is then read back from the Robolectric shadow queue. Further tests cover WeChat's share and pay
 * answers through WeChatKit, and the agreement page that Settings opens inside MainActivity.
 */
package com.renlavo.xer.mine

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.MainActivity
import com.renlavo.xer.XerRun
import org.robolectric.RobolectricTestRunner
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/**
 * An in-app web page opened from the Mine drawer (WebViewActivity with its extras), the token handed
 * to the page, the page's "android" bridge answered, login from a page into the running MainActivity,
 * and WeChat's share answer (WXEntryActivity).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WebPageTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so the application context is looked up on each use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when the
     * tree holds none.
     */
    private fun systemWebView(root: android.view.View): WebView? = when (root) {
        is WebView -> root
        is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { systemWebView(root.getChildAt(it)) }
        else -> null
    }

    @Test fun drawerOpensWebPageWithTokenAndBridge() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = MineKit(rule, run)
        kit.tapDesc("菜单")
        run.settle(1000)
        kit.tapScrolled("榭豆充值")
        // nextStartedActivity pops the queue, so each later read sees only activities started
        // after this one.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals("榭豆", intent.getStringExtra("extra_title"))
        val url = intent.getStringExtra("extra_url")!!
        assertTrue(url.endsWith("shareBean/shareBean"))
        assertTrue(intent.getBooleanExtra("extra_show_title", false))

        // Building from the captured Intent gives the page the same extras the drawer set.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        run.settle()
        val wv = systemWebView(page.window.decorView)!!
        assertEquals(url, shadowOf(wv).lastLoadedUrl)
        assertTrue(run.waitFor("榭豆"))

        // The page finishes loading: the app hands it the user's token.
        shadowOf(wv).webViewClient.onPageFinished(wv, url)
        run.settle()
        // The token is quoted inside the script, so the check matches the exact call the page
        // receives.
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.orEmpty(), shadowOf(wv).lastEvaluatedJavascript.orEmpty().contains("window.getToken('${kit.token()}')"))

        // The page calls its bridge, as its script does.
        val bridge = shadowOf(wv).getJavascriptInterface("android")!!
        // Finds a bridge method taking one String per argument, invokes it, then settles so work
        // it posts runs before the next assertion.
        fun call(name: String, vararg args: String) {
            bridge.javaClass.getMethod(name, *args.map { String::class.java }.toTypedArray()).invoke(bridge, *args)
            run.settle()
        }
        call("previewFile", """{"url":"https://files.example/report.DOCX?t=1","fileName":"report.docx"}""")
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(FilePreviewActivity::class.java.name, preview.component?.className)
        assertEquals("report.docx", preview.getStringExtra("file_name"))
        val viewer = Robolectric.buildActivity(FilePreviewActivity::class.java, preview).setup().get()
        run.settle()
        // The whole source URL is percent-encoded into the viewer's src parameter, for example ':'
        // becomes %3A, '/' becomes %2F, '?' becomes %3F and '=' becomes %3D.
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=https%3A%2F%2Ffiles.example%2Freport.DOCX%3Ft%3D1",
            shadowOf(systemWebView(viewer.window.decorView)!!).lastLoadedUrl)

        call("makePhoneCall", "4008000000")
        val dial = shadowOf(app).nextStartedActivity
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008000000", dial.data.toString())

        call("wxShare", """{"url":"https://h5.example/x","title":"t"}""")
        // WeChatKit.install() is not called in this test, so sharing ends in the install-WeChat
        // toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())

        // h5_login: back to the running MainActivity, on the login screen.
        call("h5_login")
        // The login Intent is started from the page activity, so it is read from the page's shadow
        // and not the application's.
        val login = shadowOf(page).nextStartedActivity
        assertEquals(MainActivity::class.java.name, login.component?.className)
        assertEquals("login", login.getStringExtra("target_tab"))
        assertTrue(page.isFinishing)
        // onNewIntent is protected, so reflection delivers the Intent to the already running
        // MainActivity as the system would for a reused instance.
        run.scenario.onActivity {
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(it, login)
        }
        assertTrue(run.screen().toString(), run.waitFor("请输入手机号"))
    }

    @Test fun weChatShareAnswerClosesEntry() {
        XerRun(rule).launch().enterApp()
        val resp = SendMessageToWX.Resp().apply { errCode = 0; transaction = "webpage1" }
        // The response is serialized into a Bundle and handed to the entry activity, which
        // finishes once it has handled it.
        val entry = com.renlavo.xer.xiedou.WeChatKit.deliver("WXEntryActivity", Bundle().also { resp.toBundle(it) })
        assertTrue(entry.isFinishing)
    }

    /** The PLUS card: the page asks the app to pay (payPlus); the equity is granted only on WeChat's answer. */
    @Test fun plusPageOrderPaidOnlyByWeChatsAnswer() {
        // Installed before launch, so the pay call below finds WeChat available.
        com.renlavo.xer.xiedou.WeChatKit.install()
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = MineKit(rule, run)
        fun equities() = kit.server("app/userEquity/queryUserEquityById").getAsJsonArray("data").size()
        kit.tapDesc("菜单")
        run.settle(1000)
        kit.tapScrolled("PLUS会员")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("PLUS会员", intent.getStringExtra("extra_title"))
        lateinit var wv: WebView
        androidx.test.core.app.ActivityScenario.launch<WebViewActivity>(intent).onActivity { wv = systemWebView(it.window.decorView)!! }
        run.settle()
        val bridge = shadowOf(wv).getJavascriptInterface("android")!!
        // The equity count is taken before paying so that any grant before WeChat's answer would
        // show.
        val before = equities()

        // With 990 in every price field the order is refused with the price-changed toast.
        bridge.javaClass.getMethod("payPlus", String::class.java)
            .invoke(bridge, """{"equityId":1,"expectPrice":990,"orderPrice":990,"couponPrice":0,"paidPrice":990}""")
        assertTrue("${ShadowToast.getTextOfLatestToast()}", kit.waitUntil { ShadowToast.getTextOfLatestToast() == "价格已变动，请刷新" })

        // With 1990 in every price field the order goes through and its id is parked as pending.
        bridge.javaClass.getMethod("payPlus", String::class.java)
            .invoke(bridge, """{"equityId":1,"expectPrice":1990,"orderPrice":1990,"couponPrice":0,"paidPrice":1990}""")
        assertTrue(kit.waitUntil { com.renlavo.xer.core.util.PaymentResultManager.pendingOrderId != null })
        val orderId = com.renlavo.xer.core.util.PaymentResultManager.pendingOrderId
        // Creating the order alone grants nothing.
        assertEquals("no equity before WeChat answers", before, equities())
        com.renlavo.xer.xiedou.WeChatKit.deliverPayResult(com.renlavo.xer.xiedou.WeChatKit.OK)
        // WeChat's answer reaches PaymentResultManager for this order. (The page's own window does not recompose
        // under the test rule, so its PaymentResultEffect -> updatePayStatus -> payPlusSucceed is not driven here.)
        assertEquals(orderId, com.renlavo.xer.core.util.PaymentResultManager.paymentResult.value?.orderId)
        // Result code 0 is WeChat's success code, matching the OK that was delivered.
        assertEquals(0, com.renlavo.xer.core.util.PaymentResultManager.paymentResult.value?.resultCode)
    }

    /** The WEBVIEW route (in MainActivity's nav graph): Settings → an agreement page. */
    @Test fun settingsAgreementOpensWebviewRoute() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = MineKit(rule, run)
        kit.tapLast("设置")
        kit.tapScrolled("平台服务协议")
        val url = "https://terms.example/#/pages/serviceAgreement/serviceAgreement"
        // The page is matched by the URL each WebView last loaded, not by the activity Intent used
        // in the drawer tests.
        assertTrue(run.screen().toString(), kit.waitUntil { kit.webViews().any { shadowOf(it).lastLoadedUrl == url } })
        assertTrue(run.waitFor("平台服务协议"))
    }
}
