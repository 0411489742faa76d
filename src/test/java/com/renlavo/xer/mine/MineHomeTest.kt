/*
 * Each test logs in as seed phone 13800000001 through start(), then checks the Mine tab against
 * both the rendered texts and the stub server's own records. Reading the server directly, through
 * kit.server or XerStubServer.state(), shows that a change was saved and not only drawn. Taps use
 * tapLast where a label repeats on screen, such as a stat and a tab, and use tapScrolled where the
 * target may sit below the visible part of a page or drawer.
 */
package com.renlavo.xer.mine

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import xerstub.XerStubServer

/** Logged in as 林小满 (seed user 1): the Mine home, its lists and paging, profile, settings, logout. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MineHomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val phone = "13800000001"

    /**
     * Every test starts here, so each one gets its own launch and login; the pair is destructured
     * at the top of each test.
     */
    private fun start(): Pair<XerRun, MineKit> {
        val run = XerRun(rule).launch().enterApp().logIn(phone)
        return run to MineKit(rule, run)
    }

    @Test fun homeShowsUserStatsAndLists() {
        val (run, kit) = start()
        assertTrue(run.screen().toString(), run.waitFor("邀请码 U0001"))
        // t + run.screen() puts the whole screen into the failure message.
        for (t in listOf("林小满", "PLUS", "会员等级 1", "获赞")) assertTrue(t + run.screen(), run.waitFor(t))
        assertTrue("my notes ${run.screen()}", run.waitFor("外滩的夜"))
        kit.tapLast("喜欢")
        assertTrue("liked", run.waitFor("胡同里的小院"))
        kit.tapLast("话题")
        assertTrue("topics", run.waitFor("#周末去哪儿"))
        kit.tapLast("收藏")
        assertTrue("collected", run.waitFor("海边露营") && run.waitFor("小院的早餐"))
        kit.tapLast("视频")
        // The 视频 filter must drop 小院的早餐, which the 收藏 tab showed. waitUntil therefore polls both
        // conditions together, because waitFor only waits for a text to appear.
        assertTrue("videos only ${run.screen()}", kit.waitUntil { run.shows("海边露营") && !run.shows("小院的早餐") })
        kit.tapLast("房源")
        assertTrue("collected houses", run.waitFor("外滩江景公寓"))
        kit.tapScrolled("取消收藏")
        assertTrue(run.screen().toString(), run.waitFor("还没有收藏房源"))
        // houseListUser for viewUserId 1 is read after the cancel, so the test fails if the app
        // only hid the item.
        val held = kit.server("app/house/houseListUser", "viewUserId" to 1).toString()
        assertFalse(held, held.contains("外滩江景公寓"))
    }

    @Test fun editProfileSavesNickname() {
        val (run, kit) = start()
        run.tap("编辑资料")
        assertTrue(run.waitFor("昵称"))
        run.type("昵称", "林小满改")
        run.tap("完成")
        assertTrue(run.screen().toString(), run.waitFor("林小满改"))
        // The saved name is read back from getUserInfo's data.name and not from the screen.
        assertEquals("林小满改", kit.server("app/user/getUserInfo").getAsJsonObject("data").get("name").asString)
    }

    @Test fun settingsNotificationsAndLogout() {
        val (run, kit) = start()
        kit.tapLast("设置")
        assertTrue(run.screen().toString(), run.waitFor("账号与安全"))
        run.tap("通知设置")
        assertTrue(run.waitFor("新消息通知"))
        run.back()
        kit.tapScrolled("退出当前账号")
        // The token goes into the failure message, to tell a kept login apart from a page that did
        // not render.
        assertTrue("token=" + kit.token() + run.screen(), run.waitFor("登录后查看我的主页"))
        assertEquals("", kit.token())
    }

    /** 兴趣偏好: the interest picked on the page (摄影) is what the server holds for her afterwards. */
    @Test fun chosenInterestIsSaved() {
        val (run, kit) = start()
        run.tap("兴趣偏好")
        assertTrue(run.screen().toString(), run.waitFor("摄影"))
        run.tap("摄影")
        run.tap("选好了")
        // Retries the server read until the interest list is exactly [摄影], so an extra or leftover
        // interest also fails the check.
        assertTrue(kit.waitUntil { kit.server("app/forumUserInfo/queryByUserId", "viewUserId" to 1)
            .getAsJsonObject("data").getAsJsonArray("userInterestList").map { it.asJsonObject.get("interestName").asString } == listOf("摄影") })
        assertTrue(run.screen().toString(), run.waitFor("林小满"))
    }

    @Test fun drawerFeedbackReachesServer() {
        val (run, kit) = start()
        // The count is taken before the form is sent so that the later check is relative; !!
        // throws if the stub server has no state.
        val before = XerStubServer.state()!!.feedbackCount()
        kit.tapDesc("菜单")
        kit.tapScrolled("意见反馈")
        assertTrue(run.screen().toString(), run.waitFor("反馈类型"))
        run.type("请描述您遇到的问题或建议", "页面打不开")
        run.tap("提交")
        // Polls for exactly one more feedback record, so a double submit also fails the check.
        assertTrue(kit.waitUntil { XerStubServer.state()!!.feedbackCount() == before + 1 })
    }
}
