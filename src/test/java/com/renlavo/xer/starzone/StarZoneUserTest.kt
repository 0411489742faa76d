package com.renlavo.xer.starzone

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** The star zone as 周一舟 (13800000002, follows nobody): likes, follows, topics, comments. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneUserTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun open(): Pair<XerRun, StarZoneKit> {
        val run = XerRun(rule).launch().enterApp().logIn("13800000002")
        val kit = StarZoneKit(rule, run)
        kit.openStarZone()
        return run to kit
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Liking a plaza note fills the heart and counts on the server; a second tap takes it back. */
    @Test
    fun likeNoteOnPlaza() {
        val (run, kit) = open()
        assertTrue(run.waitFor("周末的早午餐"))
        fun likes() = kit.note(104).getAsJsonObject("ccsTotalityMap").get("likesTotality").asInt
        val before = likes()
        // the first heart is 周末的早午餐's (104), not yet liked by 周一舟
        kit.tapDesc("喜欢")
        assertTrue("${run.screen()} ${toast()}", run.waitFor("(已喜欢)"))
        assertTrue(kit.waitUntil { likes() == before + 1 })
        assertEquals(1, kit.note(104).getAsJsonObject("forumNoteMap").get("likes").asInt)
        kit.tapDesc("已喜欢")
        assertTrue(kit.waitUntil { likes() == before })
    }

    /**
     * Following 林小满 on her profile: the button, her fans, the server; the note detail of her note shows the
     * follow too (one FlagStateStore), and unfollowing there shows on the profile again.
     */
    @Test
    fun followUserSharedBetweenScreens() {
        val (run, kit) = open()
        // her note's author
        kit.tapDesc("周末的早午餐")
        assertTrue(run.screen().toString(), run.waitFor("自己做的班尼迪克蛋"))
        run.tap("林小满")
        assertTrue(run.screen().toString(), run.waitFor("爱旅行，爱民宿"))
        assertTrue(run.waitFor("1 粉丝"))
        kit.tapExact("关注")
        assertTrue("${run.screen()} ${toast()}", run.waitFor("已关注"))
        assertTrue(kit.waitUntil { kit.server("app/forumUserInfo/queryByUserId", "viewUserId" to 1)
            .getAsJsonObject("data").toString().contains("\"userFansId\":1") })
        // her note on the profile: the detail shows the follow
        kit.tapDesc("周末的早午餐")
        assertTrue(run.screen().toString(), run.waitFor("自己做的班尼迪克蛋"))
        assertTrue(run.screen().toString(), run.waitFor("已关注"))
        kit.tapExact("已关注")
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("已关注") })
        assertTrue(kit.waitUntil { !kit.server("app/forumUserInfo/queryByUserId", "viewUserId" to 1)
            .getAsJsonObject("data").toString().contains("\"userFansId\":1") })
        run.back()
        assertTrue(run.screen().toString(), run.waitFor("爱旅行，爱民宿"))
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("已关注") })
    }

    /** Following a topic on its detail ("感兴趣") is kept on the server; 参与该话题 opens a post on that topic. */
    @Test
    fun followTopicAndJoin() {
        val (run, kit) = open()
        run.tap("#周末去哪儿")
        assertTrue(run.screen().toString(), run.waitFor("Ta们都在聊"))
        fun followed() = kit.server("app/forumTopicInfo/queryForumTopicInfo", "topicId" to 1)
            .getAsJsonObject("data").get("utl").asInt
        assertEquals(0, followed())
        run.tap("感兴趣")
        assertTrue(toast().orEmpty(), kit.waitUntil { followed() == 1 })
        run.tap("参与该话题")
        assertTrue(run.screen().toString(), run.waitFor("发布图文"))
        assertTrue(run.screen().toString(), run.waitFor("周末去哪儿"))
    }

    /** 参与该话题 hands a topic name with plus signs, a space and a percent sign to the post as it is. */
    @Test
    fun joinTopicNamedWithSigns() {
        val (run, kit) = open()
        kit.server("app/forumTopicInfo/publishTopic", "topicName" to "C++ 100%", "topicDescribe" to "编程")
        kit.tapDesc("Search")
        assertTrue(run.waitFor("搜索笔记、话题、博主"))
        run.type(null, "C++")
        kit.tapExact("搜索")
        kit.tapExact("话题")
        run.tap("#C++ 100%")
        run.tap("参与该话题")
        assertTrue(run.screen().toString(), run.waitFor("发布图文"))
        assertTrue(run.screen().toString(), run.waitFor("C++ 100%"))
    }

    /**
     * A comment written on a note is stored and counted; a reply to it is stored under it; a comment like
     * counts; an empty reply is refused and sends nothing.
     */
    @Test
    fun commentReplyAndCommentLike() {
        val (run, kit) = open()
        kit.tapDesc("周末的早午餐")
        assertTrue(run.screen().toString(), run.waitFor("共 0 条评论"))
        kit.scrollTap("写评论")
        assertTrue(run.screen().toString(), run.waitFor("分享你的看法…"))
        run.type("分享你的看法…", "看起来很好吃")
        kit.tapLast("发布")
        assertTrue("${run.screen()} ${toast()}", run.waitFor("共 1 条评论"))
        fun comments() = kit.serverJson("app/forumNoteComment/queryLevelOneCommentList",
            """{"noteId":104,"pageSize":20,"startRow":0,"type":0}""").getAsJsonObject("data").toString()
        assertTrue(comments(), comments().contains("看起来很好吃"))

        kit.scrollTap("查看评论")
        assertTrue(run.screen().toString(), run.waitFor("看起来很好吃"))
        // empty reply: refused
        kit.tapExact("回复")
        assertTrue(run.screen().toString(), run.waitFor("回复 @周一舟"))
        kit.tapExact("发送")
        assertTrue(toast().orEmpty(), kit.waitUntil { !toast().isNullOrEmpty() })
        assertEquals(1, kit.note(104).getAsJsonObject("ccsTotalityMap").get("commentTotality").asInt)
        run.type("说点什么…", "谢谢推荐")
        kit.tapExact("发送")
        assertTrue(kit.waitUntil { kit.note(104).getAsJsonObject("ccsTotalityMap").get("commentTotality").asInt == 2 })

        kit.tapDesc("赞")
        assertTrue(run.screen().toString(), run.waitFor("(已赞)"))
        assertTrue(kit.waitUntil { comments().contains("看起来很好吃") && comments().contains("\"commentlikesTotality\":\"1\"") })
    }
}
