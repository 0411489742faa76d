/*
 * Drives the topic publisher end to end under Robolectric with a paused looper: it logs in, opens
 * the publish sheet and fills the form's text fields by index. Each refusal is read from the
 * latest toast. Then the stored topic is read back with storedTopic, and its fields and cover
 * bytes are compared with what was typed and picked. The steps depend on their order: the cover
 * check comes before the intro check, and the second publish reuses the cover and intro left by
 * the refused one.
 */
package com.renlavo.xer.publish

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTouchInput
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PublishTopicTest {

    /**
     * createEmptyComposeRule starts no activity; XerRun's launch() opens MainActivity, and the
     * rule then drives its UI.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A new topic: refused without a cover, then without an intro; a name the server already has is refused with
     * its answer; a new name is published with its cover, intro and tags.
     */
    @Test
    fun publishNewTopic() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        // Installed before any picker is answered, so that the URIs from TestMediaProvider can be
        // read.
        TestMediaProvider.install()
        run.tapDescribed("发布")
        run.tapDescribed("发话题")
        assertTrue(run.waitFor("确定发布"))
        run.typeAt(rule, 0, "城市夜景")
        run.tap("确定发布")
        // The cover is checked first: with only a name typed, the cover toast shows, not the intro
        // one.
        assertEquals("请上传封面图", ShadowToast.getTextOfLatestToast())

        // the cover area right under the title bar
        rule.onAllNodes(isRoot())[0].performTouchInput { click(Offset(centerX, 170f)) }
        // The picker opened by that tap is answered with image 11; the 更换图片 label then confirms
        // that a cover is set.
        run.answerPicker(TestMediaProvider.uri(11))
        assertTrue(run.screen().toString(), run.waitFor("更换图片"))
        run.tap("确定发布")
        assertEquals("请输入话题简介", ShadowToast.getTextOfLatestToast())
        run.typeAt(rule, 1, "夜里的城市，灯光与街道")
        run.tap("确定发布")
        // 城市夜景 is a name the server already holds, so publishing is refused with the server's
        // answer; the assertion message shows whichever toast appeared instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), run.waitToast("发布失败: 话题已存在"))

        // Only the name and the tags are changed here; the cover and intro stay from the refused
        // attempt.
        run.typeAt(rule, 0, "江边骑行")
        run.typeAt(rule, 2, "骑行 运动")
        run.tap("确定发布")
        assertTrue(run.screen().toString(), run.waitFor("首页"))
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val topic = storedTopic("江边骑行")
        assertNotNull(topic)
        assertEquals("夜里的城市，灯光与街道", topic!!.get("topicDescribe").asString)
        // The text typed into field 2 is expected under topicTitle.
        assertEquals("骑行 运动", topic.get("topicTitle").asString)
        // The arrays are turned into lists because assertEquals compares arrays by identity and
        // lists by content.
        assertEquals(TestMediaProvider.png(11).toList(), fetch(topic.get("topicCityCover").asString).toList())
    }
}
