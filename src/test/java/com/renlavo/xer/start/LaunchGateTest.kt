package com.renlavo.xer.start

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.MainActivity
import com.renlavo.xer.XerApplication
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import timber.log.Timber
import unnamed.WebNotifyBridgeRegistry

/** The launch gate through MainActivity, from a fresh data directory. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LaunchGateTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun privacyThenWelcomeThenMainTabs_exitFinishes_secondStartGoesStraightIn() {
        // XerApplication.onCreate ran as written: Timber tree, bridge registered, X5 init finished.
        val run = XerRun(rule).launch()
        assertTrue(run.waitFor("同意并继续"))
        assertTrue(Timber.treeCount > 0)
        assertTrue(WebNotifyBridgeRegistry.appContext != null)
        assertTrue(XerApplication.x5Ready && WebNotifyBridgeRegistry.x5Ready)

        // Exit on the privacy screen finishes the activity and stores nothing.
        lateinit var activity: MainActivity
        run.scenario.onActivity { activity = it }
        run.tap("不同意并退出")
        assertTrue(activity.isFinishing)
        run.scenario.close()

        // Started again: privacy again; accepting leads to the welcome pages, the last one enters the app.
        run.launch()
        assertTrue(run.waitFor("同意并继续"))
        run.tap("同意并继续")
        assertTrue(run.waitFor("Welcome image 0"))
        assertFalse(run.shows("Get Started"))
        run.swipeLeft()
        run.swipeLeft()
        run.tap("Get Started")
        assertTrue(run.waitFor("推荐"))
        listOf("首页", "智能体", "发布", "星域", "我的").forEach { assertTrue(it, run.shows(it)) }

        // Privacy and welcome are remembered: the next start opens the main tabs at once.
        run.scenario.close()
        run.launch()
        assertTrue(run.waitFor("推荐"))
        assertFalse(run.shows("同意并继续"))
        assertFalse(run.shows("Welcome image"))
    }
}
