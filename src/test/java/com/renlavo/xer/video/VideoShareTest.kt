/*
 * Checks the three share-sheet actions for the first feed video: copying a link, generating a
 * share image, and sharing to WeChat when WeChat is absent. Each test opens a fresh sheet through
 * openSheet. It then checks a toast, the clipboard, the view model's shareImageUrl or the screen.
 */
package com.renlavo.xer.video

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import xerstub.XerStubServer

/** Logged in: the share sheet of the first video (note 103): copy link, share image, WeChat share. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = VideoKit.PHONE)
class VideoShareTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Logs in, opens the feed and taps share. The check fails at setup with a screen dump if the
     * copy-link item never shows, so a later failure points at the action itself.
     */
    private fun openSheet(): Pair<XerRun, VideoKit> {
        val run = VideoKit.loggedIn(rule, "13800000001")
        val kit = VideoKit(rule, run).openFeed()
        kit.tapDesc("分享")
        check(run.waitFor("复制链接")) { run.screen().toString() }
        return run to kit
    }

    @Test fun copyLinkPutsTheServersLinkOnTheClipboard() {
        val (_, kit) = openSheet()
        kit.tapDesc("复制链接")
        kit.assertToast("链接已复制")
        val link = kit.clipboard().orEmpty()
        // Only a link under link/ on the stub server's base URL passes; an empty clipboard becomes
        // "" and fails.
        assertTrue(link, link.startsWith(XerStubServer.baseUrl + "link/"))
    }

    @Test fun generateShareImageShowsTheServersImage() {
        val (run, kit) = openSheet()
        kit.tapDesc("生成分享图")
        assertTrue(run.screen().toString(), run.waitFor("(分享图)"))
        // The image URL must come from the server's qr/ path; the !! fails the test if no URL was
        // stored.
        assertTrue(kit.viewModel().uiState.value.shareImageUrl!!.startsWith(XerStubServer.baseUrl + "qr/"))
        run.tap("关闭")
        assertTrue(kit.waitUntil { !run.shows("(分享图)") })
    }

    @Test fun weChatShareWithoutWeChatSaysSo() {
        val (_, kit) = openSheet()
        // Nothing in this test installs a WeChat package, so the share is refused with a toast.
        kit.tapDesc("微信好友")
        kit.assertToast("请先安装微信")
    }
}
