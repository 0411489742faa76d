/*
 * Seeds 21 notes for one user through the server, then drives MineViewModel's note list directly.
 * The first load replaces the list and the second appends a page. The test checks the page size,
 * the hasMore flag and that no note repeats.
 */
package com.renlavo.xer.mine

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** The Mine lists page by 20 (startRow = what is loaded), and stop when the server has no more. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MinePagingTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun start(): Pair<XerRun, MineKit> {
        // Each call logs in the same seed account, so the notes below belong to that user.
        val run = XerRun(rule).launch().enterApp().logIn("13800000002")
        return run to MineKit(rule, run)
    }

    @Test fun myNotesPageByTwenty() {
        val (_, kit) = start()
        repeat(21) { i ->
            kit.serverJson("app/forumTopicInfo/addForumNoteInfo",
                """{"noteTitle":"分页笔记$i","publishContent":"p","fileUrl":[{"pictureUrl":"/media/avatar-default.png"}]}""")
        }
        val vm = kit.mineViewModel()
        vm.loadMyNoteList(true)
        // The first page is capped at 20, even though more notes exist.
        assertTrue(kit.waitUntil { !vm.isLoadingMyNotes.value && vm.myNoteList.value.size == 20 })
        assertTrue(vm.hasMoreMyNotes.value)
        vm.loadMyNoteList(false)
        // The final count of 23 shows the account already held two notes besides the 21 added. The
        // second call starts at row 20 and gets the remaining 3, fewer than a page, so hasMore
        // turns false.
        assertTrue(kit.waitUntil { vm.myNoteList.value.size == 23 })
        assertFalse(vm.hasMoreMyNotes.value)
        // Distinct ids equal the size, so the second page did not re-fetch rows 0–19.
        assertEquals(23, vm.myNoteList.value.map { it.noteId }.distinct().size)
    }
}
