/*
 * Recreates MainActivity while the 我的 tab is open and checks three things: the same tab shows
 * again, the activity's MineViewModel is the same instance, and tab switching still works
 * afterwards.
 */
package com.renlavo.xer.start

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.renlavo.xer.XerRun
import com.renlavo.xer.ui.MineViewModel
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * MainActivity recreated (a rotation): BaseActivity injects the new instance, the activity's view models
 * come back from the retained component, and the open tab stays.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RecreateTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun recreatedActivityKeepsTabAndViewModels() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("我的")
        assertTrue(run.waitFor("登录后查看我的主页"))
        lateinit var before: MineViewModel
        // The instance is captured before recreate() so that it can be compared with the one the
        // new activity gets.
        run.scenario.onActivity { before = ViewModelProvider(it)[MineViewModel::class.java] }
        run.scenario.recreate()
        // With the looper paused, settle() lets the recreation run before the screen is checked.
        run.settle()
        assertTrue(run.waitFor("登录后查看我的主页"))
        // assertSame checks identity, so a fresh MineViewModel in the same state would fail.
        run.scenario.onActivity { assertSame(before, ViewModelProvider(it)[MineViewModel::class.java]) }
        run.tap("智能体")
        assertTrue(run.waitFor("房东工具"))
    }
}
