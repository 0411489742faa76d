package com.renlavo.xer.video

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** A landscape video (外滩的夜, note 102) opens fullscreen from the feed; Back returns to it in the feed, in the state it left (paused). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoFullscreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun fullscreenAndBack() {
        val run = XerRun(rule).launch().enterApp()
        val kit = VideoKit(rule, run).openFeed()
        // The portrait first video has no fullscreen button.
        assertFalse(run.shows("全屏观看"))
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("全屏观看"))
        // Paused in the feed (a tap on the video), it opens paused and comes back paused.
        rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(width / 2f, height / 3f)) }
        // A single tap counts once the double-tap time is over.
        rule.mainClock.advanceTimeBy(500)
        assertTrue(run.screen().toString(), run.waitFor("(播放)"))
        run.tap("全屏观看")
        assertTrue(run.screen().toString(), run.waitFor("倍速") && run.waitFor("(返回)"))
        assertFalse(run.shows("推荐"))
        run.back()
        // Back in the feed on the same video, not the first one.
        assertTrue(run.screen().toString(), run.waitFor("推荐", 8000))
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，灯一亮就走不动了"))
        assertFalse(run.shows("深圳较场尾露营"))
        assertTrue(run.screen().toString(), run.waitFor("(播放)"))
        assertTrue(kit.viewModel().uiState.value.videos.size == 3)
    }
}
