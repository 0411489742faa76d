package com.renlavo.xer.publish

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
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
        setPhoneLocation(31.2323, 121.4758)
        run.tapDescribed("发布")
        run.tapDescribed("发图文")
        assertTrue(run.waitFor("发布图文"))
        return run
    }

    /** Picks the library's first [count] images in the picker and comes back with them. */
    private fun XerRun.pickImages(count: Int) {
        tapDescribed("Add")
        assertTrue(screen().toString(), waitFor("(图片$count)"))
        for (i in 1..count) tapDescribed("图片$i")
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
        run.tapScrolled(rule, "#周末去哪儿", anchor = "添加地点")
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
        run.tap("发布作品")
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

    /** Editing one's own note from its detail page: the note keeps its id, images and topic, with the new text. */
    @Test
    fun editOwnNote() {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        run.tapScrolled(rule, "周末的早午餐")
        assertTrue(run.screen().toString(), run.waitFor("(更多)"))
        run.tapDescribed("更多")
        run.tap("编辑")
        assertTrue(run.screen().toString(), run.waitFor("编辑图文"))
        assertTrue(run.shows("#家常菜 ×"))
        run.type("周末的早午餐", "早午餐改版")
        run.tap("发布作品")
        assertTrue(ShadowToast.getTextOfLatestToast(), run.waitToast("修改成功"))

        val note = storedNote("早午餐改版")!!
        assertEquals(104, note.getAsJsonObject("forumNoteMap").get("noteId").asInt)
        assertEquals(2, note.getAsJsonArray("forumNoteImgList").size())
        assertEquals(listOf("家常菜"), note.getAsJsonArray("forumTopicIdList").map { it.asJsonObject.get("topicName").asString })
        assertNull(storedNote("周末的早午餐"))
    }

    /**
     * The post's rules: no title, then no image, is refused with the view model's message; an image that fails to
     * upload blocks publishing until retried; the cover chosen goes first.
     */
    @Test
    fun refusalsRetryAndCover() {
        val run = openPostScreen()
        run.tap("发布作品")
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        run.type("填写标题", "封面在后")
        run.tap("发布作品")
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())

        TestMediaProvider.failOnce += 12L // 图片2 can't be read the first time: the batch fails
        run.pickImages(2)
        assertTrue(run.screen().toString(), run.waitFor("2张图片上传失败，全部重试"))
        run.tap("发布作品")
        assertEquals("有2张图片上传失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(storedNote("封面在后"))
        run.tap("全部重试")
        assertTrue(run.waitFor("设为封面"))
        assertTrue(run.waitGone("上传失败"))
        run.tap("设为封面") // the second image becomes the cover
        run.tap("发布作品")
        assertTrue(run.waitFor("我的邀请码"))

        val images = storedNote("封面在后")!!.getAsJsonArray("forumNoteImgList").map { it.asJsonObject.get("pictureUrl").asString }
        assertEquals(listOf(12L, 11L).map { TestMediaProvider.png(it).toList() }, images.map { fetch(it).toList() })
    }

    /** A topic not found while picking is created on the server and chosen; a name over 15 characters is refused. */
    @Test
    fun createTopicWhilePicking() {
        val run = openPostScreen()
        run.tapScrolled(rule, "更多话题")
        assertTrue(run.waitFor("选择话题"))
        run.type("输入关键词", "一二三四五六七八九十一二三四五六")
        run.tap("创建新话题")
        assertEquals("话题名称不能超过15个字符", ShadowToast.getTextOfLatestToast())
        run.type(null, "骑行日记")
        run.tap("创建新话题")
        assertTrue(run.waitFor("#骑行日记 ×"))
        assertEquals("话题 #骑行日记 创建成功", ShadowToast.getTextOfLatestToast())
        assertNotNull(storedTopic("骑行日记"))
        run.tap("完成")
        assertTrue(run.waitFor("发布图文"))
        assertTrue(run.screen().toString(), run.waitFor("#骑行日记 ×"))
    }
}
