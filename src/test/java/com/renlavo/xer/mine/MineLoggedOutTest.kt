/*
 * Two logged-out walks through the app, each started fresh with XerRun and with no login. The
 * first opens the Mine tab, expects its logged-out prompt, and taps the login entry to reach the
 * phone-number prompt. The second reaches the same prompt from a member entry in the Mine drawer,
 * using MineKit to tap by content description and to scroll to the entry.
 */
package com.renlavo.xer.mine

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Logged out: the Mine tab and the drawer's member entries lead to the login screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MineLoggedOutTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun mineTabLoggedOutOffersLogin() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("我的")
        // The screen dump is the failure message, so a missing text shows what was on screen
        // instead.
        assertTrue(run.screen().toString(), run.waitFor("登录后查看我的主页"))
        run.tap("登录/注册")
        assertTrue(run.screen().toString(), run.waitFor("请输入手机号"))
    }

    @Test fun drawerMemberEntryLoggedOutAsksForLogin() {
        val run = XerRun(rule).launch().enterApp()
        val kit = MineKit(rule, run)
        run.tap("我的")
        kit.tapDesc("菜单")
        // The entry sits low in the drawer, so it is scrolled into view before the tap.
        kit.tapScrolled("榭豆充值")
        assertTrue(run.screen().toString(), run.waitFor("请输入手机号"))
    }
}
