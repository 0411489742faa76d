/*
 * Drives PublishPostViewModel directly with PublishAction events on the instance bound to
 * MainActivity. It checks how coverIndex tracks its image through reorders and a removal, and that
 * the cover goes first in the stored note. It then fills the list to nine images and waits for the
 * limit's failure message. Upload failures arrive on uiEffect and are collected into a list that
 * later assertions search.
 */
package com.renlavo.xer.publish

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.XerRun
import com.renlavo.xer.feature.publish.PublishAction
import com.renlavo.xer.feature.publish.PublishPostViewModel
import com.renlavo.xer.feature.publish.UploadState
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import unnamed.UploadStatus

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PublishRulesTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The post's view model, built by the app's component: the cover follows its image through moves and
     * removals and goes first in the note; no more than nine images are taken.
     */
    @Test
    fun coverFollowsReorderAndRemoveAndNineImageLimit() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        // The media provider must be installed before images are added, since uploading reads
        // their bytes through the content resolver.
        TestMediaProvider.install()
        lateinit var vm: PublishPostViewModel
        // ViewModelProvider on the activity returns the instance the activity already holds, so
        // this is the app's own view model.
        run.scenario.onActivity { vm = ViewModelProvider(it)[PublishPostViewModel::class.java] }
        val messages = mutableListOf<String>()
        vm.viewModelScope.launch { vm.uiEffect.collect { if (it is UploadState.UploadFailure) messages += it.message } }
        // Polls for up to 5 s, settling the looper 50 ms at a time, and returns the final check so
        // a timeout yields false.
        fun until(check: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 5000
            while (!check() && System.currentTimeMillis() < end) run.settle(50)
            return check()
        }

        // IDS holds three ids, so a, b and c are images 11, 12 and 13.
        val (a, b, c) = TestMediaProvider.IDS.map { TestMediaProvider.uri(it).toString() }
        vm.onEvent(PublishAction.AddImages(listOf(a, b, c)))
        assertTrue(until { vm.uiState.value.images.all { it.status == UploadStatus.UPLOADED } })
        vm.onEvent(PublishAction.SetCoverIndex(1))          // cover b
        vm.onEvent(PublishAction.ReorderImages(1, 2))       // a c b
        // The cover was b at index 1. Moving index 1 to index 2 carries b to the end, so the cover
        // index becomes 2.
        assertEquals(2, vm.uiState.value.coverIndex)
        vm.onEvent(PublishAction.ReorderImages(0, 2))       // c b a
        assertEquals(listOf(c, b, a), vm.uiState.value.images.map { it.uri })
        assertEquals(1, vm.uiState.value.coverIndex)
        vm.onEvent(PublishAction.RemoveImage(0))            // b a
        // Removing c at index 0 shifts b from index 1 to 0, and the cover index follows it.
        assertEquals(0, vm.uiState.value.coverIndex)
        vm.onEvent(PublishAction.ReorderImages(0, 1))       // a b
        assertEquals(1, vm.uiState.value.coverIndex)
        vm.onEvent(PublishAction.UpdateTitle("封面跟着走"))
        vm.onEvent(PublishAction.PublishClicked)
        assertTrue(until { vm.uiState.value.isPublished })
        val stored = storedNote("封面跟着走")!!.getAsJsonArray("forumNoteImgList").map { fetch(it.asJsonObject.get("pictureUrl").asString).toList() }
        // The cover b is image 12 and goes first, then a, which is image 11, giving [12, 11]
        // rather than the on-screen order [a, b].
        assertEquals(listOf(12L, 11L).map { TestMediaProvider.png(it).toList() }, stored)

        // 2 + 8 offered: 7 fit; a further one is refused with the limit's message
        val more = (1..8).map { TestMediaProvider.uri(100L + it).toString() }
        vm.onEvent(PublishAction.AddImages(more))
        // Only seven of the eight fit, filling the list to nine; the eighth is dropped.
        assertEquals(listOf(a, b) + more.take(7), vm.uiState.value.images.map { it.uri })
        vm.onEvent(PublishAction.AddImages(listOf(TestMediaProvider.uri(200).toString())))
        // A message, not a silent drop, is expected once the list is already full.
        assertTrue(until { "最多只能选择9张图片" in messages })
        assertEquals(9, vm.uiState.value.images.size)
    }
}
