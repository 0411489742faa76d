package com.renlavo.xer.video

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** 林小满 edits her own video 外滩的夜 (note 102) from the feed's share sheet; the feed shows the edit. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoEditTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun editOwnVideo() {
        val run = VideoKit.loggedIn(rule, "13800000001")
        val kit = VideoKit(rule, run).openFeed()
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，灯一亮就走不动了"))
        kit.tapDesc("分享")
        kit.tapSheetItem("编辑作品")
        assertTrue(run.screen().toString(), run.waitFor("编辑视频"))
        assertTrue(run.screen().toString(), run.waitFor("[外滩夜景，灯一亮就走不动了]"))
        run.type("外滩夜景", "外滩夜景，雨后更好看")
        run.tap("发布作品")
        // Back on the feed, on the edited video, with the new text; the server holds it (the video editor sends the description as the note's title).
        assertTrue(run.screen().toString(), run.waitFor("外滩夜景，雨后更好看", 8000))
        assertTrue(run.screen().toString(), run.waitFor("推荐"))
        assertEquals("外滩夜景，雨后更好看",
            kit.server("app/forumTopicInfo/queryForumNoteInfo", "noteId" to 102).getAsJsonObject("data")
                .getAsJsonObject("forumNoteMap").get("noteTitle").asString)
    }
}
