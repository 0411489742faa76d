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

/** The star zone as a visitor (logged out): its tabs and filter, search, a topic, notes with image or video. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = PHONE)
class StarZoneBrowseTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun open(): Pair<XerRun, StarZoneKit> {
        val run = XerRun(rule).launch().enterApp()
        val kit = StarZoneKit(rule, run)
        kit.openStarZone()
        return run to kit
    }

    /** The plaza shows topics and notes, the topic tab sorts by 最热 / 最新, the follow tab is empty. */
    @Test
    fun tabsAndTopicFilter() {
        val (run, kit) = open()
        assertTrue(run.screen().toString(), run.waitFor("#周末去哪儿"))
        assertTrue(run.waitFor("周末的早午餐"))
        assertTrue(run.shows("海边露营"))

        kit.tapExact("话题")
        assertTrue(run.screen().toString(), run.waitFor("篇笔记"))
        fun order() = run.screen().filter { it == "#周末去哪儿" || it == "#城市夜景" || it == "#家常菜" || it == "#民宿探店" }
        // 最热: most notes, then most views first
        assertEquals(run.screen().toString(), "#周末去哪儿", order().first())
        kit.tapExact("最新")
        assertTrue(run.screen().toString(), kit.waitUntil { order().firstOrNull() != "#周末去哪儿" })
        kit.tapExact("最热")
        assertTrue(kit.waitUntil { order().firstOrNull() == "#周末去哪儿" })

        kit.tapExact("关注")
        assertTrue(run.screen().toString(), run.waitFor("关注的人还没有发布笔记"))
    }

    /** A visitor's like is refused by the server: the heart is taken back, a message shows, nothing is counted. */
    @Test
    fun likeRefusedWhenLoggedOut() {
        val (run, kit) = open()
        assertTrue(run.waitFor("周末的早午餐"))
        fun likes() = kit.note(104).getAsJsonObject("ccsTotalityMap").get("likesTotality").asInt
        val before = likes()
        kit.tapDesc("喜欢")
        assertTrue(kit.waitUntil { !ShadowToast.getTextOfLatestToast().isNullOrEmpty() })
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("(已喜欢)") })
        assertEquals(before, likes())
    }

    /** Search finds notes, topics and bloggers for a keyword, each on its tab. */
    @Test
    fun searchNotesTopicsAndBloggers() {
        val (run, kit) = open()
        kit.tapDesc("Search")
        assertTrue(run.waitFor("搜索笔记、话题、博主"))
        run.type(null, "小院")
        kit.tapExact("搜索")
        assertTrue(run.screen().toString(), run.waitFor("胡同里的小院"))
        assertTrue(run.shows("小院的早餐"))
        run.type(null, "民宿")
        kit.tapExact("搜索")
        kit.tapExact("话题")
        assertTrue(run.screen().toString(), run.waitFor("#民宿探店"))
        run.type(null, "林小")
        kit.tapExact("搜索")
        kit.tapExact("博主")
        assertTrue(run.screen().toString(), run.waitFor("林小满"))
        assertTrue(run.shows("关注"))
    }

    /**
     * A topic of the plaza opens its detail: title, description, participants (each opens their profile) and its
     * notes; 发起话题 its publisher.
     */
    @Test
    fun topicDetail() {
        val (run, _) = open()
        run.tap("#周末去哪儿")
        assertTrue(run.screen().toString(), run.waitFor("Ta们都在聊"))
        assertTrue(run.shows("分享你的周末短途目的地"))
        assertTrue(run.shows("陈半夏"))
        assertTrue(run.screen().toString(), run.waitFor("海边露营"))
        assertTrue(run.shows("参与该话题"))
        // a participant opens their own profile
        run.tap("陈半夏")
        assertTrue(run.screen().toString(), run.waitFor("记录生活"))
        run.back()
        // back on the plaza, 发起话题 opens the topic publisher
        run.back()
        run.tap("发起话题 >")
        assertTrue(run.screen().toString(), run.waitFor("确定发布"))
    }

    /** An image note: author, title, text and topic; the topic opens its detail, the author their profile. */
    @Test
    fun imageNoteDetail() {
        val (run, kit) = open()
        kit.tapDesc("周末的早午餐")
        assertTrue(run.screen().toString(), run.waitFor("自己做的班尼迪克蛋"))
        assertTrue(run.shows("林小满"))
        assertTrue(run.shows("#家常菜"))
        assertTrue(run.shows("共 0 条评论"))
        kit.scrollTap("#家常菜")
        assertTrue(run.screen().toString(), run.waitFor("# 家常菜"))
        run.back()
        assertTrue(run.waitFor("自己做的班尼迪克蛋"))
        run.tap("林小满")
        assertTrue(run.screen().toString(), run.waitFor("爱旅行，爱民宿"))
        assertTrue(run.waitFor("外滩的夜"))
    }

    /** A video note: author, topic, place; the place opens the map view (LOCATION_VIEW) with its address. */
    @Test
    fun videoNoteAndLocation() {
        val (run, kit) = open()
        kit.tapDesc("海边露营")
        assertTrue(run.screen().toString(), run.waitFor("深圳较场尾露营"))
        assertTrue(run.shows("陈半夏"))
        assertTrue(run.shows("#周末去哪儿"))
        kit.scrollTap("📍 较场尾")
        assertTrue(run.screen().toString(), run.waitFor("导航"))
        assertTrue(run.shows("大鹏新区较场尾"))
        assertTrue(run.shows("较场尾"))
    }
}
