package com.renlavo.xer.starzone

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StarZoneDebugTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun step(name: String, run: XerRun, a: () -> Unit) {
        try { a(); run.settle(1500) } catch (t: Throwable) { println("DBG-FAIL $name $t") }
        println("DBG $name " + run.screen())
    }

    @Test fun debug() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000003")
        val kit = StarZoneKit(rule, run)
        step("plaza", run) { kit.openStarZone() }
        step("topics", run) { kit.tapExact("话题") }
        step("follow", run) { kit.tapExact("关注") }
        step("plaza2", run) { kit.tapExact("广场") }
        step("search", run) { kit.tapDesc("Search") }
        step("searchtype", run) { run.type(null, "小院"); }
        step("back", run) { run.back() }
        step("topic", run) { run.tap("#周末去哪儿") }
        step("back", run) { run.back() }
        step("profile", run) { run.tap("林小满") }
        step("back", run) { run.back() }
        step("video", run) { kit.tapDesc("海边露营") }
        step("loc", run) { run.tap("较场尾") }
        step("back", run) { run.back() }
        step("back", run) { run.back() }
        step("image", run) { kit.tapDesc("周末的早午餐") }
        step("comments", run) { run.tap("查看评论") }
        step("back", run) { run.back() }
        step("writecomment", run) { run.tap("写评论") }
    }
}
