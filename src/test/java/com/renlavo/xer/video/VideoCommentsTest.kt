/*
 * Drives the video comment sheet as the first seed user: it sends a comment, replies to it, likes
 * it and expands a reply list. Each UI step waits for a toast or for text on screen. The result is
 * then checked against the server through kit.comments, which returns the level-one comments with
 * their first replies.
 */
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

/** Logged in as 林小满: the comment sheet (send, reply, like a comment, load all replies). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoCommentsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun start(): Pair<XerRun, VideoKit> {
        val run = VideoKit.loggedIn(rule, "13800000001")
        return run to VideoKit(rule, run).openFeed()
    }

    @Test fun sendReplyAndLikeAComment() {
        val (run, kit) = start()
        kit.tapDesc("评论")
        assertTrue(run.screen().toString(), run.waitFor("条评论"))
        run.type("善言善语", "第一次看到这么多星星")
        kit.tapLast("发布")
        kit.assertToast("评论成功")
        assertTrue(run.screen().toString(), run.waitFor("第一次看到这么多星星"))
        // single() fails on zero or on several matches, so a doubled send fails here; userId 1 is
        // the logged-in user.
        val sent = kit.comments(103).single { it.get("commentContent").asString == "第一次看到这么多星星" }
        assertEquals(1, sent.get("userId").asInt)
        // Reply to it.
        kit.tapDesc("回复", -1)
        assertTrue(run.screen().toString(), run.waitFor("回复 @林小满"))
        run.type("回复 @林小满", "谢谢")
        kit.tapLast("发布")
        kit.assertToast("回复成功")
        assertTrue(run.screen().toString(), run.waitFor("：谢谢"))
        // The comment is matched by comparing id elements, and its forumNoteComment array holds
        // the replies; single() requires exactly one.
        val replies = kit.comments(103).single { it.get("id") == sent.get("id") }.getAsJsonArray("forumNoteComment")
        assertEquals("谢谢", replies.single().asJsonObject.get("commentContent").asString)
        // Like it: the server counts the like.
        kit.tapDesc("点赞", -1)
        // The server returns the like count as a string, so the check compares it with "1".
        assertTrue(kit.waitUntil { kit.comments(103).single { it.get("id") == sent.get("id") }.get("commentlikesTotality").asString == "1" })
    }

    @Test fun allRepliesLoadOnDemand() {
        val (run, kit) = start()
        // Comment 201 on note 101 (the third video) has one reply; two more make three, of which the list shows two.
        for (text in listOf("第二条回复", "第三条回复")) {
            // These replies are added on the server before the sheet is opened, so the sheet loads
            // all three.
            kit.server("app/forumNoteComment/addLevelTwoComments", "noteId" to 101, "commentId" to 201, "commentContent" to text)
        }
        run.swipeUp()
        // Two swipes move from the first video to the third one, note 101.
        run.swipeUp()
        assertTrue(run.screen().toString(), run.waitFor("北京胡同里的四合院民宿"))
        kit.tapDesc("评论")
        assertTrue(run.screen().toString(), run.waitFor("院子好漂亮，求链接"))
        // 3 is the seeded reply plus the two added above.
        assertTrue(run.screen().toString(), run.waitFor("查看全部3条回复"))
        run.tap("查看全部3条回复")
        assertTrue(run.screen().toString(), run.waitFor("第三条回复"))
        assertTrue(run.waitFor("收起回复"))
    }
}
