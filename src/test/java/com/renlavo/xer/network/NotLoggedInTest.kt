package com.renlavo.xer.network

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.renlavo.xer.XerRun
import com.renlavo.xer.core.network.AuthEventBus
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.util.Collections

/**
 * Logged out, a call that needs a login is refused by the server (303), which requireData turns
 * into AuthEventBus's not-logged-in event, and MainScreen answers it with the MINE tab.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class NotLoggedInTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun loggedOutCallThatNeedsLoginEndsOnMine() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("智能体")
        assertTrue(run.waitFor("房东工具"))
        assertFalse(run.shows("登录后查看我的主页"))

        val events = Collections.synchronizedList(ArrayList<AuthEventBus.AuthEvent>())
        val listener = CoroutineScope(Dispatchers.Unconfined)
        listener.launch { AuthEventBus.events.collect { events += it } }

        // The app's MineViewModel (the one MainScreen uses): PLUS status needs a login (queryUserEquityById).
        lateinit var mine: MineViewModel
        run.scenario.onActivity { mine = ViewModelProvider(it)[MineViewModel::class.java] }
        runBlocking { mine.queryUserEquityById() }
        listener.cancel()

        assertTrue(events.isNotEmpty() && events.all { it == AuthEventBus.AuthEvent.NotLoggedIn })
        assertTrue(run.waitFor("登录后查看我的主页"))
        assertFalse(mine.isPlusMember.value)
    }
}
