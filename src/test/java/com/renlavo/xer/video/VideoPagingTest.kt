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

/**
 * The paging rules: pages of 10, the tab ends when the server's total is held, and a neighbour tab
 * prefetched at start pages on like a loaded one. 林小满 publishes 12 more videos (15 in all) before the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoPagingTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun tabsPageUntilTheServersTotal() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        val kit = VideoKit(rule, run)
        repeat(12) { i ->
            val answer = kit.serverJson("app/forumTopicInfo/addForumNoteInfo",
                """{"noteTitle":"分页视频$i","publishContent":"分页视频$i","publishType":2,""" +
                    """"fileUrl":[{"pictureUrl":"/media/cover-1.png","videoUrl":"/media/video-1.mp4","objectFit":"cover"}]}""")
            check(answer.get("code").asInt == 200) { answer.toString() }
        }
        run.scenario.close()
        run.launch().enterApp()
        kit.openFeed("分页视频11")
        val vm = kit.viewModel()
        // 推荐: the first page of 10 of 15, not ended.
        assertEquals(10, vm.uiState.value.videos.size)
        assertFalse(vm.uiState.value.endReached)
        // 同城 was prefetched beside it: its first page, not ended either.
        assertTrue(kit.waitUntil { vm.uiState.value.tabFeedDataMap[2]?.videos?.size == 10 })
        assertFalse(vm.uiState.value.tabFeedDataMap[2]!!.endReached)
        run.tap("同城")
        assertTrue(kit.waitUntil { vm.uiState.value.selectedTab == 2 })
        // Near the end of the page (4th from last) the next page comes; 15 of 15 ends the tab.
        repeat(7) { run.swipeUp() }
        assertTrue(vm.uiState.value.toString(), kit.waitUntil { vm.uiState.value.videos.size == 15 && vm.uiState.value.endReached })
        repeat(8) { run.swipeUp() }
        assertTrue(run.screen().toString(), run.waitFor("没有更多了~"))
        assertTrue(run.screen().toString(), run.waitFor("北京胡同里的四合院民宿"))
    }
}
