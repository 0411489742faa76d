package com.renlavo.xer.publish

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import androidx.compose.ui.test.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PublishPostTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun openPostScreen(): XerRun {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        TestMediaProvider.install()
        run.tapDescribed(rule, "发布")
        run.tapDescribed(rule, "发图文")
        assertTrue(run.waitFor("发布图文"))
        return run
    }

    /** Picks the library's first [count] images in the picker and comes back with them. */
    private fun XerRun.pickImages(count: Int) {
        tapDescribed(rule, "Add")
        assertTrue(screen().toString(), waitFor("(图片$count)"))
        for (i in 1..count) tapDescribed(rule, "图片$i")
        tap("完成($count)")
        assertTrue(waitFor("发布图文"))
    }

    @Test
    fun publishImagePostWithTopicsAndPlace() {
        val run = openPostScreen()
        run.pickImages(2)
        run.type("填写标题", "外滩的清晨")
        run.type("添加正文", "六点的江边，风很轻。")
        // a recommended topic here, then one more from the topic screen (where the first is already chosen)
        println("DBG1 " + run.screen() + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast())
        rule.onAllNodesWithText("#周末去哪儿", useUnmergedTree = true)[0].performScrollTo()
        run.settle()
        println("DBG1b " + run.screen() + rule.onAllNodesWithText("#周末去哪儿", useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot)
        rule.onAllNodesWithText("#周末去哪儿", useUnmergedTree = true)[0].performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        run.settle()
        println("DBG2 " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast())
        run.tapScrolled(rule, "更多话题")
        assertTrue(run.waitFor("选择话题"))
        assertTrue(run.screen().toString(), run.waitFor("#周末去哪儿 ×"))
        run.tap("#城市夜景")
        run.tap("完成")
        assertTrue(run.waitFor("#城市夜景 ×"))
        assertTrue(run.shows("#周末去哪儿 ×"))
        run.tapScrolled(rule, "添加地点")
        assertTrue(run.waitFor("选择位置"))
        assertTrue(run.screen().toString(), run.waitFor("人民广场"))
        run.tap("人民广场")
        run.tap("确定")
        assertTrue(run.waitFor("人民广场"))
        run.tapScrolled(rule, "发布作品")
        assertTrue(run.screen().toString(), run.waitFor("我的邀请码"))
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val note = storedNote("外滩的清晨")
        assertNotNull(note)
        val map = note!!.getAsJsonObject("forumNoteMap")
        assertEquals("六点的江边，风很轻。", map.get("publishContent").asString)
        assertEquals("人民广场", map.get("position").asString)
        assertEquals(2, note.getAsJsonArray("forumNoteImgList").size())
        assertEquals(setOf("周末去哪儿", "城市夜景"),
            note.getAsJsonArray("forumTopicIdList").map { it.asJsonObject.get("topicName").asString }.toSet())
        // the author's own list and the star zone show it
        assertTrue(run.screen().toString(), run.waitFor("外滩的清晨"))
        run.tap("星域")
        assertTrue(run.screen().toString(), run.waitFor("外滩的清晨"))
    }
}
