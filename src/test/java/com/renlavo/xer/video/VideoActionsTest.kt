/*
 * Checks liking, collecting and following on the first feed video (note 103) as the second seed
 * user. Each test first calls start(), which logs in, relaunches and opens the feed. The on-screen
 * count is read with countBy and compared with the server's copy of the note from kit.video(103),
 * so every action is checked both on screen and on the server. The tests share no state beyond the
 * seeded server data.
 */
package com.renlavo.xer.video

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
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

/** Logged in as 周一舟 (seed user 2): like, collect and follow on the first video (陈半夏's, note 103). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoActionsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun start(): Pair<XerRun, VideoKit> {
        // loggedIn logs in and then relaunches the app, so the feed's flags belong to this user;
        // openFeed then waits for the first video.
        val run = VideoKit.loggedIn(rule, "13800000002")
        return run to VideoKit(rule, run).openFeed()
    }

    @Test fun likeAndUnlike() {
        val (run, kit) = start()
        // Counts are taken from the server first, so the checks are relative to the seed and not
        // to a fixed number.
        val before = kit.video(103)!!.get("likesTotality").asInt
        assertEquals(run.screen().toString(), before.toString(), kit.countBy("点赞"))
        kit.tapDesc("点赞")
        assertTrue(run.screen().toString(), kit.waitUntil { kit.countBy("点赞") == "${before + 1}" })
        assertTrue(kit.waitUntil { kit.video(103)!!.get("likesTotality").asInt == before + 1 })
        // likes is this user's own flag: 1 once the like is stored.
        assertEquals(1, kit.video(103)!!.get("likes").asInt)
        // a double tap on the liked video only likes: it stays liked
        rule.onAllNodes(isRoot())[0].performTouchInput { doubleClick(Offset(width / 2f, height / 3f)) }
        // The test expects this wait to return false: the count must still read before + 1 after
        // up to 1.5 s.
        assertFalse(run.screen().toString(), kit.waitUntil(1500) { kit.countBy("点赞") != "${before + 1}" })
        assertEquals(1, kit.video(103)!!.get("likes").asInt)
        kit.tapDesc("点赞")
        assertTrue(run.screen().toString(), kit.waitUntil { kit.countBy("点赞") == "$before" })
        assertTrue(kit.waitUntil { kit.video(103)!!.get("likes").asInt == 0 })
    }

    @Test fun collectAndUncollect() {
        val (run, kit) = start()
        // Note 103 has one collect (林小满's); not 周一舟's.
        assertEquals(0, kit.video(103)!!.get("collect").asInt)
        assertEquals(run.screen().toString(), "1", kit.countBy("收藏"))
        kit.tapDesc("收藏")
        // assertToast waits for the toast, so the count and the server can be read straight after
        // it with no further wait.
        kit.assertToast("收藏成功")
        assertEquals("2", kit.countBy("收藏"))
        assertEquals(1, kit.video(103)!!.get("collect").asInt)
        assertEquals(2, kit.video(103)!!.get("collectTotality").asInt)
        kit.tapDesc("收藏")
        kit.assertToast("已取消收藏")
        assertEquals("1", kit.countBy("收藏"))
        assertEquals(0, kit.video(103)!!.get("collect").asInt)
    }

    @Test fun followTheAuthor() {
        val (run, kit) = start()
        assertEquals(0, kit.video(103)!!.get("follow").asInt)
        kit.tapDesc("关注")
        // Followed: the plus under the avatar goes, and the server holds the follow.
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("(关注)") })
        // The server's follow field reads 0 before the tap and 2 once the follow is stored.
        assertTrue(kit.waitUntil { kit.video(103)!!.get("follow").asInt == 2 })
    }
}
