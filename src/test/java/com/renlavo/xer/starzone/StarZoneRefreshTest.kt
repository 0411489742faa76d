package com.renlavo.xer.starzone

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

/** Pull to refresh on the plaza, as 林小满 (13800000001). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneRefreshTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** A note changed on the server meanwhile shows its new title on the plaza after a pull to refresh. */
    @Test
    fun pullToRefreshShowsChangedNote() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = StarZoneKit(rule, run)
        kit.openStarZone()
        assertTrue(run.waitFor("周末的早午餐"))
        // 林小满 retitles her note 104 from another phone
        val body = """{"id":104,"noteTitle":"周日的早午餐","publishContent":"自己做的班尼迪克蛋","publishType":1,
            "fileUrl":[{"pictureUrl":"media/cover-4.png","sort":0}],"topicNameIds":[4]}"""
        assertEquals(200, kit.serverJson("app/forumTopicInfo/updateForumNoteInfo", body).get("code").asInt)
        assertFalse(run.shows("周日的早午餐"))
        kit.pullDown()
        assertTrue(run.screen().toString(), run.waitFor("周日的早午餐"))
    }
}
