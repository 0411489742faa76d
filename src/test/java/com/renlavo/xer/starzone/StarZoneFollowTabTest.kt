package com.renlavo.xer.starzone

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

/** The follow tab and all follows as 陈半夏 (13800000003, follows 林小满 and 周一舟). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneFollowTabTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun open(): Pair<XerRun, StarZoneKit> {
        val run = XerRun(rule).launch().enterApp().logIn("13800000003")
        val kit = StarZoneKit(rule, run)
        kit.openStarZone()
        kit.tapExact("关注")
        return run to kit
    }

    /**
     * Collecting a followed user's note: star, count, the server; its detail shows it, and taking it back there
     * shows on the follow tab below (CollectStateManager).
     */
    @Test
    fun collectNoteOnFollowTab() {
        val (run, kit) = open()
        assertTrue(run.screen().toString(), run.waitFor("自己做的班尼迪克蛋"))
        fun collects() = kit.note(104).getAsJsonObject("ccsTotalityMap").get("collectTotality").asInt
        val before = collects()
        kit.tapDesc("收藏")
        assertTrue(run.screen().toString(), run.waitFor("(已收藏)"))
        assertTrue(run.shows((before + 1).toString()))
        assertTrue(kit.waitUntil { collects() == before + 1 })
        assertEquals(1, kit.note(104).getAsJsonObject("forumNoteMap").get("collect").asInt)
        kit.scrollTap("自己做的班尼迪克蛋")
        assertTrue(run.screen().toString(), run.waitFor("写评论"))
        assertTrue(run.screen().toString(), run.waitFor("(已收藏)"))
        assertTrue(run.screen().toString(), run.shows((before + 1).toString()))
        // taken back on the detail: the follow tab, still open below, shows it too
        kit.tapDesc("已收藏")
        assertTrue(run.screen().toString(), run.waitFor("(收藏)"))
        assertTrue(kit.waitUntil { collects() == before })
        run.back()
        assertTrue(run.screen().toString(), run.waitFor("全部关注"))
        assertTrue(run.screen().toString(), kit.waitUntil { run.shows("(收藏)") && !run.shows("(已收藏)") })
    }

    /** 全部关注 lists the followed bloggers; unfollowing one there is kept on the server and shows on the follow tab. */
    @Test
    fun allFollowsUnfollow() {
        val (run, kit) = open()
        run.tap("全部关注")
        assertTrue(run.screen().toString(), run.waitFor("博主 2"))
        assertTrue(run.waitFor("周一舟"))
        assertTrue(run.shows("林小满"))
        fun following() = kit.server("app/forumUserInfo/queryForumUserFansList", "pageSize" to 20, "startRow" to 0)
            .getAsJsonObject("data").toString()
        assertTrue(following().contains("周一舟"))
        // the last is 周一舟
        kit.tapLast("已关注")
        assertTrue(run.screen().toString(), kit.waitUntil { !following().contains("周一舟") })
        assertTrue(following().contains("林小满"))
        // the follow tab below drops him and his notes (FlagStateStore)
        run.back()
        assertTrue(run.screen().toString(), run.waitFor("全部关注"))
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("周一舟") })
        assertTrue(run.shows("林小满"))
    }
}
