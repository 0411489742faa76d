package com.renlavo.xer.auth

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.XerRun
import com.renlavo.xer.mine.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

/** The agent tab (agents by tag, voice call, video generation, template centre) and the mall. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AgentTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The next page the app started in WebViewActivity, waiting for it (the call may come from the server first). */
    private fun nextWebPage(run: XerRun): Intent? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null && intent.component?.className == WebViewActivity::class.java.name) return intent
            run.settle(50)
        }
        return null
    }

    /** Taps the tag whose text is exactly [text] (an agent's name may contain it). */
    private fun tapExactly(run: XerRun, text: String) {
        run.waitFor(text)
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        run.settle()
    }

    @Test
    fun agentsByTag() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("智能体")
        // the first tag (出行) fills the featured slot; the others make the tag row, the first of them selected
        assertTrue(run.screen().toString(), run.waitFor("民宿文案"))
        assertTrue(run.screen().toString(), run.shows("旅行规划师") && run.shows("房东工具") && run.shows("语音"))
        tapExactly(run, "语音")
        assertTrue(run.screen().toString(), run.waitFor("语音陪聊"))
        assertFalse(run.shows("民宿文案"))
    }

    @Test
    fun openAgentAsksForLoginThenOpensItsPage() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("智能体")
        run.tap("民宿文案")
        if (run.waitFor("欢迎登录青禾", 2000)) {
            run.back()
            run.logIn("13900003001")
            run.tap("智能体")
            run.tap("民宿文案")
        }
        val page = nextWebPage(run)
        assertNotNull(run.screen().toString(), page)
        val url = page!!.getStringExtra("extra_url")!!
        assertTrue(url, url.contains("smartAi?agent_id=") && url.contains("phone=13900003001"))
    }

    @Test
    fun voiceCallOpensCallPage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val run = XerRun(rule).launch().enterApp().logIn("13900003001")
        run.tap("智能体")
        tapExactly(run, "语音")
        run.waitFor("语音陪聊")
        // the tag's list (the featured slot above shows it too): the last one
        rule.onAllNodesWithText("语音陪聊", useUnmergedTree = true).let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        run.settle()
        val page = nextWebPage(run)
        assertNotNull(run.screen().toString(), page)
        assertEquals("语音陪聊", page!!.getStringExtra("extra_title"))
    }

    @Test
    fun templateCentreByTag() {
        val run = XerRun(rule).launch().enterApp().logIn("13900003001")
        run.tap("智能体")
        run.tap("模板中心")
        assertTrue(run.screen().toString(), run.waitFor("海边日落"))
        run.tap("房源")
        assertTrue(run.screen().toString(), run.waitFor("房源短片"))
        assertFalse(run.shows("海边日落"))
        run.tap("房源短片")
        val page = nextWebPage(run)
        assertNotNull(page)
        assertTrue(page!!.getStringExtra("extra_url")!!.contains("pageModel?params="))
    }

    @Test
    fun videoGenerationModesOpenTheirPages() {
        val run = XerRun(rule).launch().enterApp().logIn("13900003001")
        run.tap("智能体")
        run.tap("视频生成")
        run.tap("文生视频")
        assertNotNull(run.screen().toString(), nextWebPage(run))
        run.tap("我的作品")
        val works = nextWebPage(run)
        assertTrue(works!!.getStringExtra("extra_url")!!.contains("recordList"))
    }

    /** The home drawer's shop: the seeded images in their order. */
    @Test
    fun mallShowsImagesInOrder() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("菜单")
        run.tap("商城")
        assertTrue(run.screen().toString(), run.waitFor("(热卖)"))
        val screen = run.screen()
        // largest sort first (MallViewModel): 热卖 (2) above 商城首页 (1)
        assertTrue(screen.toString(), screen.indexOf("(热卖)") in 0 until screen.indexOf("(商城首页)"))
        assertFalse(run.shows("(首页)"))
    }

    /** A mall image opens the shop's mini program through WeChat; with no WeChat app the screen says so. */
    @Test
    fun mallTapWithoutWeChatSaysSo() {
        val run = XerRun(rule).launch().enterApp()
        run.tap("菜单")
        run.tap("商城")
        assertTrue(run.screen().toString(), run.waitFor("(热卖)"))
        run.tap("热卖")
        val end = System.currentTimeMillis() + 3000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) run.settle(50)
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        assertTrue(run.shows("(热卖)"))
    }
}
