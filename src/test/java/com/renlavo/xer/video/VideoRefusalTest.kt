package com.renlavo.xer.video

import com.renlavo.xer.feature.video.VideoEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/**
 * Refusals: an action the server refuses is rolled back and its message shown; a blank comment is not sent.
 * 陈半夏 (seed user 3) deletes her video 海边露营 (note 103, first in the feed) on the server while the app shows it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoRefusalTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun refusedActionsAreRolledBack() {
        val run = VideoKit.loggedIn(rule, "13800000003")
        val kit = VideoKit(rule, run).openFeed()
        val vm = kit.viewModel()
        // A blank comment never reaches the server.
        vm.onEvent(VideoEvent.SendComment("103", "   ", null))
        kit.assertToast("评论内容不能为空")
        assertEquals(0, kit.comments(103).size)
        assertEquals(200, kit.server("app/forumTopicInfo/deleteForumNoteInfo", "noteId" to 103).get("code").asInt)
        // The like shows at once, then the server's 404 takes it back.
        assertEquals("0", kit.countBy("点赞"))
        kit.tapDesc("点赞")
        kit.assertToast("笔记不存在")
        assertTrue(run.screen().toString(), kit.waitUntil { kit.countBy("点赞") == "0" && !vm.uiState.value.videos.first().liked })
        // So is a comment on it: nothing is added.
        val shown = ShadowToast.shownToastCount()
        vm.onEvent(VideoEvent.SendComment("103", "还在吗", null))
        assertTrue(kit.waitUntil { ShadowToast.shownToastCount() > shown })
        assertEquals("笔记不存在", ShadowToast.getTextOfLatestToast())
    }
}
