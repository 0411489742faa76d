package com.renlavo.xer.start

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * The target_tab "login" (what a web page's login asks MainActivity for) opens the login page as the only
 * entry; logging in there ends on the main tabs, not on an empty screen.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginTargetTabTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun loginFromTargetTabEndsOnMainTabs() {
        val run = XerRun(rule).launch(targetTab = "login").enterApp()
        assertTrue(run.waitFor("请输入手机号"))
        run.type("请输入手机号", "13800000002")
        run.tick()
        run.tap("获取短信验证码")
        run.answerCaptcha()
        assertTrue(run.waitFor("输入验证码"))
        run.type(null, run.sms("13800000002"))
        assertTrue(run.screen().toString(), run.waitFor("推荐", 8000))
        assertTrue(run.shows("我的") && run.shows("星域"))
    }
}
