package com.renlavo.xer.start

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.renlavo.xer.MainActivity
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * The `target_tab` extra of the launching intent chooses the tab MainScreen opens on; a later intent
 * to the running MainActivity (CLEAR_TOP | SINGLE_TOP, as the web pages send "agent" / "login") switches it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TargetTabTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun targetTabExtraOpensThatTab_newIntentSwitchesIt() {
        val run = XerRun(rule).launch(targetTab = "mine").enterApp()
        assertTrue(run.waitFor("登录后查看我的主页"))
        assertFalse(run.shows("推荐"))

        run.scenario.onActivity { activity ->
            val intent = Intent(activity, MainActivity::class.java)
                .putExtra("target_tab", "agent")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
        }
        assertTrue(run.waitFor("房东工具"))
        assertFalse(run.shows("登录后查看我的主页"))
    }
}
