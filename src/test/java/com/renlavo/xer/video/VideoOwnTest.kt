/*
 * Drives the video feed as a logged-in seed user through the share sheet. It first checks that
 * another user's video offers neither edit nor delete. It then swipes to the user's own video and
 * deletes it from the sheet. The deletion is confirmed by a toast, by the caption leaving the
 * screen, and by the server answering 404 for note 102.
 */
package com.renlavo.xer.video

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** 林小满 (seed user 1) deletes her own video 外滩的夜 (note 102) from the feed's share sheet. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoOwnTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun deleteOwnVideo() {
        val run = VideoKit.loggedIn(rule, "13800000001")
        val kit = VideoKit(rule, run).openFeed()
        // Someone else's video offers neither edit nor delete.
        kit.tapDesc("分享")
        assertTrue(run.waitFor("复制链接"))
        assertFalse(run.shows("编辑作品") || run.shows("删除"))
        // Closes the first sheet before swiping, so the next share tap opens the sheet of the
        // following video.
        run.back()
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，灯一亮就走不动了"))
        kit.tapDesc("分享")
        // Waiting for the edit item proves that this sheet belongs to the user's own video before
        // delete is tapped.
        assertTrue(run.screen().toString(), run.waitFor("编辑作品"))
        kit.tapSheetItem("删除")
        kit.assertToast("删除成功")
        assertTrue(kit.waitUntil { !run.shows("外滩夜景") })
        // Queries the server directly, so the check fails if the note is only hidden in the UI but
        // still exists on the server.
        assertEquals(404, kit.server("app/forumTopicInfo/queryForumNoteInfo", "noteId" to 102).get("code").asInt)
    }
}
