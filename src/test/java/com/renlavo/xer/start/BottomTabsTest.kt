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
 * Each of the five bottom tabs opens its screen. The screens behind HOME, AGENT and NEW_ZONE take
 * their view models from hiltViewModel() in the nav destination (XerHiltComponents' map) and show data
 * from the server.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BottomTabsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun eachBottomTabOpensItsScreen() {
        val run = XerRun(rule).launch().enterApp()
        assertTrue(run.waitFor("深圳较场尾露营"))        // HOME: the video feed (seed note 103)

        run.tap("智能体")
        assertTrue(run.waitFor("房东工具"))              // AGENT: agent tags from the server

        run.tap("星域")
        assertTrue(run.waitFor("#周末去哪儿"))           // NEW_ZONE: the plaza's top topics

        run.tap("我的")
        assertTrue(run.waitFor("登录后查看我的主页"))     // MINE, logged out

        run.tap("首页")
        assertTrue(run.waitFor("深圳较场尾露营"))

        run.tap("发布")
        assertTrue(run.waitFor("用你的视角，与我们分享你的世界"))  // PUBLISH: the choice sheet
        assertTrue(run.shows("(发图文)") && run.shows("(发视频)") && run.shows("(发话题)"))
    }
}
