package com.renlavo.xer.video

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** Logged out: browsing the HOME feed (videos, next video, end of the tab, tabs) and an action that needs a login. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoFeedTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun feedPagesThroughVideosAndTabs() {
        val run = XerRun(rule).launch().enterApp()
        val kit = VideoKit(rule, run).openFeed()
        for (t in listOf("@陈半夏", "#周末去哪儿", "关注", "推荐", "同城")) assertTrue(t + run.screen(), run.waitFor(t))
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，灯一亮就走不动了"))
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("北京胡同里的四合院民宿"))
        // The server's total is 3: the last video ends the tab.
        assertTrue(run.screen().toString(), run.waitFor("没有更多了~"))
        run.tap("同城")
        assertTrue(run.screen().toString(), run.waitFor("深圳较场尾露营"))
        assertEquals(2, kit.viewModel().uiState.value.selectedTab)
        // The followed users' tab needs a login: the server's refusal is shown with a retry.
        run.tap("关注")
        assertTrue(run.screen().toString(), run.waitFor("用户未登录，点击重试"))
    }

    @Test fun likeWhenLoggedOutOpensMineToLogIn() {
        val run = XerRun(rule).launch().enterApp()
        val kit = VideoKit(rule, run).openFeed()
        kit.tapDesc("点赞")
        assertTrue(run.screen().toString(), run.waitFor("登录/注册"))
        assertEquals(0, kit.video(103)!!.get("likesTotality").asInt)
    }
}
