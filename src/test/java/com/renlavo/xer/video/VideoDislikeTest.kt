package com.renlavo.xer.video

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

/** 不喜欢 from the share sheet takes the video out of the feed, here and on the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoDislikeTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun dislikeRemovesTheVideo() {
        val run = VideoKit.loggedIn(rule, "13800000001")
        val kit = VideoKit(rule, run).openFeed()
        kit.tapDesc("分享")
        kit.tapSheetItem("不喜欢")
        kit.assertToast("已标记为不感兴趣")
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，灯一亮就走不动了"))
        assertFalse(run.shows("深圳较场尾露营"))
        assertTrue(kit.viewModel().uiState.value.videos.none { it.videoId == "103" })
        // The server leaves it out of this user's feed from now on.
        val feed = kit.server("app/forumTopicInfo/queryNoteVideoIdList", "type" to 2, "startRow" to 0, "pageSize" to 10)
        assertFalse(feed.toString(), feed.toString().contains("\"noteId\":103"))
    }
}
