/*
 * Checks the publish sheet's three choices in turn, each from a freshly opened sheet. Every choice
 * must reach a screen showing its expected text, and back must return to the home tab before the
 * next round.
 */
package com.renlavo.xer.publish

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PublishChoiceTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** The PUBLISH tab offers video, image post and topic; each choice opens its screen. */
    @Test
    fun publishTabOpensEachPublishScreen() {
        val run = XerRun(rule).launch().enterApp()
        // Each pair is the choice's description and a text that only its target screen shows.
        for ((choice, title) in listOf("发图文" to "发布图文", "发视频" to "发布视频", "发话题" to "确定发布")) {
            // Back left the sheet closed, so every round opens it again.
            run.tapDescribed("发布")
            assertTrue(run.waitFor("用你的视角，与我们分享你的世界"))
            run.tapDescribed(choice)
            assertTrue("$choice -> $title: ${run.screen()}", run.waitFor(title))
            run.back()
            // Waiting for the home tab ensures the next round starts from the same place.
            assertTrue(run.waitFor("首页"))
        }
    }
}
