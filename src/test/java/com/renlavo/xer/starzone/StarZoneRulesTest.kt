package com.renlavo.xer.starzone

import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.renlavo.xer.XerRun
import com.renlavo.xer.feature.starzone.PublishCommentViewModel
import com.renlavo.xer.feature.starzone.StarZoneViewModel
import com.renlavo.xer.feature.starzone.UiAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The rules under the star zone's jobs, on the view models the app's component builds, against the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneRulesTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private inline fun <reified T : androidx.lifecycle.ViewModel> XerRun.viewModel(): T {
        lateinit var vm: T
        scenario.onActivity { vm = ViewModelProvider(it)[T::class.java] }
        return vm
    }

    /**
     * The plaza pages by 20: with 26 notes the first page is not the end, the next load brings the other 6 and
     * ends the list (end flag, no repeats), and a load past the end asks for nothing more.
     */
    @Test
    fun plazaPagingEnds() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = StarZoneKit(rule, run)
        // 林小满 posts 21 more notes: 26 visible in all
        repeat(21) { i ->
            val body = """{"noteTitle":"第${i + 1}篇","publishContent":"分页","publishType":1,
                "fileUrl":[{"pictureUrl":"media/cover-4.png","sort":0}]}"""
            assertEquals(200, kit.serverJson("app/forumTopicInfo/addForumNoteInfo", body).get("code").asInt)
        }
        val vm = run.viewModel<StarZoneViewModel>()
        assertTrue(kit.waitUntil { vm.uiState.value.plaza.loaded })
        val first = vm.uiState.value.plaza
        assertEquals(20, first.notes.size)
        assertFalse(first.endReached)

        vm.onEvent(UiAction.LoadMore)
        assertTrue(kit.waitUntil { vm.uiState.value.plaza.notes.size == 26 && !vm.uiState.value.plaza.loadingMore })
        val all = vm.uiState.value.plaza
        assertTrue(all.endReached)
        assertEquals(26, all.notes.map { it.noteId }.toSet().size)

        vm.onEvent(UiAction.LoadMore)
        run.settle(500)
        assertEquals(all.notes, vm.uiState.value.plaza.notes)
        assertEquals(all.startRow, vm.uiState.value.plaza.startRow)
    }

    /** A comment with no text and no image is refused before anything is sent; a comment keeps at most 9 images. */
    @Test
    fun commentRefusedWhenEmptyAndImagesCapped() {
        val run = XerRun(rule).launch().enterApp()
        val vm = run.viewModel<PublishCommentViewModel>()
        vm.updateContent("   ")
        vm.publishComment()
        run.settle()
        assertEquals("请输入评价内容或添加图片", vm.uiState.value.toastMessage)
        assertFalse(vm.uiState.value.isSubmitting)

        vm.addImages((1..6).map { Uri.parse("content://media/external/images/media/$it") })
        vm.addImages((7..12).map { Uri.parse("content://media/external/images/media/$it") })
        assertEquals(9, vm.uiState.value.images.size)
        assertEquals(Uri.parse("content://media/external/images/media/9"), vm.uiState.value.images.last())
    }
}
