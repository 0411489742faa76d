package com.renlavo.xer.starzone

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The interest pop-up of the star zone: shown on the first visit with the server's interests, then never again. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneInterestTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun interestPopUpShowsOnce() {
        val run = XerRun(rule).launch().enterApp()
        val kit = StarZoneKit(rule, run)
        kit.tapExact("星域")
        assertTrue(run.screen().toString(), run.waitFor("选择你感兴趣的内容"))
        assertTrue(run.waitFor("旅行"))
        assertTrue(run.shows("露营"))
        run.tap("知道了")
        assertFalse(run.shows("选择你感兴趣的内容"))
        // leave the tab and come back: not again
        kit.tapExact("首页")
        kit.tapExact("星域")
        assertTrue(run.waitFor("热门话题"))
        assertFalse(run.waitFor("选择你感兴趣的内容", 1500))
    }
}
