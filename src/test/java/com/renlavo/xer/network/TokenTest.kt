package com.renlavo.xer.network

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * After login the token reaches the API host (the stub server, through xer.api.base): the home feed's
 * 关注 page (queryNoteVideoIdList type 1, which needs a login) shows the videos of the users the logged-in
 * user follows. Seed user 3 (陈半夏, 13800000003) follows users 1 (林小满) and 2 (周一舟).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TokenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun tokenReachesApiHostAfterLogin() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000003")
        run.tap("首页")
        run.tap("关注")
        val end = System.currentTimeMillis() + 8000
        while (!run.shows("@林小满") && !run.shows("@周一舟") && System.currentTimeMillis() < end) run.settle(50)
        assertTrue(run.screen().toString(), run.shows("@林小满") || run.shows("@周一舟"))
        assertFalse(run.shows("用户未登录"))
    }
}
