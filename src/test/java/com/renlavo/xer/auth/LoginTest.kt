package com.renlavo.xer.auth

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.XerRun
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import unnamed.DailySmsLimiter
import unnamed.TokenStore
import unnamed.UserStore
import xerstub.XerStubServer
import java.time.LocalDate

/** Log in with phone number and SMS code. Tests of one class share the app's stores (token, user). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Clears a login an earlier test of this class left in the stores. */
    private fun loggedOut() = runBlocking {
        TokenStore(app).clearToken()
        UserStore(app).clear()
    }

    /** MINE -> 登录/注册 -> phone, tick, 获取短信验证码 -> the captcha; stops on the verify screen. */
    private fun askForCode(run: XerRun, phone: String) {
        run.tap("我的")
        run.tap("登录/注册")
        run.type("请输入手机号", phone)
        run.tick()
        run.tap("获取短信验证码")
        run.answerCaptcha()
    }

    @Test
    fun asksForCode() {
        loggedOut()
        val run = XerRun(rule).launch().enterApp()
        askForCode(run, "13900002001")
        assertTrue(run.screen().toString(), run.waitFor("验证码已发送至 +86 13900002001"))
        assertTrue(run.waitFor("s后重新发送"))
        assertTrue(XerStubServer.lastCode("13900002001") != null)
    }

    @Test
    fun verifiesCodeAndLogsIn() {
        loggedOut()
        val run = XerRun(rule).launch().enterApp().logIn("13900001111")
        assertTrue(run.screen().toString(), run.waitFor("用户1111"))
        assertTrue(run.shows("邀请码 U"))
        assertNull("the code is used up", XerStubServer.lastCode("13900001111"))
    }

    /** A second launch (as after a restart: the stores kept) keeps the user logged in. */
    @Test
    fun staysLoggedInAfterRestart() {
        loggedOut()
        XerRun(rule).launch().enterApp().logIn("13900001112").scenario.close()
        val again = XerRun(rule).launch().enterApp()
        again.tap("我的")
        assertTrue(again.screen().toString(), again.waitFor("用户1112"))
        assertFalse(again.shows("登录/注册"))
    }

    /** A token the server doesn't know: the next call needing a login answers 303, and the app goes to MINE. */
    @Test
    fun answer303GoesToMine() {
        loggedOut()
        runBlocking { TokenStore(app).saveToken("expired-token") }
        try {
            val run = XerRun(rule).launch().enterApp()
            // the first call needing the login (at start, or the feed's follow) gets the 303
            if (!run.waitFor("登录后查看我的主页", 3000)) {
                rule.onAllNodesWithContentDescription("关注", useUnmergedTree = true)[0].performClick()
                run.settle()
            }
            assertTrue(run.screen().toString(), run.waitFor("登录后查看我的主页"))
        } finally {
            loggedOut()
        }
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        loggedOut()
        val run = XerRun(rule).launch().enterApp()
        askForCode(run, "13900002002")
        assertTrue(run.waitFor("输入验证码"))
        val right = run.sms("13900002002")
        run.type(null, if (right == "000000") "111111" else "000000")
        val end = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() != "验证码错误" && System.currentTimeMillis() < end) run.settle(50)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(run.shows("输入验证码"))
    }

    /** Empty or short phone, or the agreement not ticked: no captcha and no SMS. */
    @Test
    fun refusesBadPhoneAndUntickedAgreement() {
        loggedOut()
        val run = XerRun(rule).launch().enterApp()
        run.tap("我的")
        run.tap("登录/注册")
        run.tick()
        run.tap("获取短信验证码")
        run.type("请输入手机号", "1390000")
        run.tap("获取短信验证码")
        run.type("1390000", "13900002003")
        run.tick() // unticked again
        run.tap("获取短信验证码")
        run.settle(500)
        assertTrue(run.shows("获取短信验证码"))
        assertNull(XerStubServer.lastCode("13900002003"))
        assertNull(XerStubServer.lastCode("1390000"))
        run.type("13900002003", "139000020031") // a twelfth digit is not taken
        assertTrue(run.shows("[13900002003]"))
    }

    /** 20 sends a day per phone: the 21st is refused before the captcha; another day starts again. */
    @Test
    fun dailyLimitStopsNextSend() {
        loggedOut()
        val phone = "13900002004"
        val limiter = DailySmsLimiter(app)
        runBlocking {
            repeat(19) { limiter.incrementCount(phone) }
            assertFalse(limiter.isOverLimit(phone))
            limiter.incrementCount(phone)
            assertTrue(limiter.isOverLimit(phone))
            assertFalse(limiter.isOverLimit("13900002005"))
        }
        val run = XerRun(rule).launch().enterApp()
        run.tap("我的")
        run.tap("登录/注册")
        run.type("请输入手机号", phone)
        run.tick()
        run.tap("获取短信验证码")
        val end = System.currentTimeMillis() + 3000
        while (ShadowToast.getTextOfLatestToast() != "今日已超过发送验证码上限" && System.currentTimeMillis() < end) run.settle(50)
        assertEquals("今日已超过发送验证码上限", ShadowToast.getTextOfLatestToast())
        assertNull(XerStubServer.lastCode(phone))

        val store = unnamed.PreferencesStores.dataStore(app)
        val tomorrow = DailySmsLimiter(store, { LocalDate.now().plusDays(1) }, com.google.gson.Gson())
        runBlocking { assertFalse(tomorrow.isOverLimit(phone)) }
    }
}
