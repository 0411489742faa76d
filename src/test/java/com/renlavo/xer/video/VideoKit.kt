package com.renlavo.xer.video

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.renlavo.xer.XerRun
import com.renlavo.xer.feature.video.VideoViewModel
import java.net.URL
import org.robolectric.shadows.ShadowToast
import xerstub.XerStubServer

/** What the video feed tests share: taps by description, the server read as a client, toasts, the clipboard. */
class VideoKit(private val rule: ComposeTestRule, private val run: XerRun) {

    companion object {
        /**
         * A phone-sized screen (Robolectric's default 320x470 px leaves the feed's action column no room for its
         * last button).
         */
        const val PHONE = "w411dp-h891dp-xhdpi"

        /**
         * Logs in through the login screen, then opens the app again, as a person who logged in before does: the
         * feed (created with the app, before the login) then belongs to that user (their flags, their own videos).
         */
        fun loggedIn(rule: ComposeTestRule, phone: String): XerRun {
            val run = XerRun(rule).launch().enterApp().logIn(phone)
            run.scenario.close()
            return run.launch().enterApp()
        }
    }

    /** Opens the HOME feed and waits for its first video (the newest: 陈半夏's camping video, note 103). */
    fun openFeed(first: String = "深圳较场尾露营"): VideoKit {
        run.tap("首页")
        check(run.waitFor(first, 8000)) { "feed not shown: ${run.screen()}" }
        return this
    }

    /** Taps the [index]th node (the last one when -1) described as [desc], e.g. the feed's 点赞 icon. */
    fun tapDesc(desc: String, index: Int = 0) {
        run.waitFor("($desc)")
        val nodes = rule.onAllNodesWithContentDescription(desc, useUnmergedTree = true)
        nodes[if (index < 0) nodes.fetchSemanticsNodes().size - 1 else index].performClick()
        run.settle()
    }

    /** Taps an item of the share sheet's row, scrolling the row to it first as a person does. */
    fun tapSheetItem(label: String) {
        run.waitFor("($label)")
        val node = rule.onAllNodesWithContentDescription(label, useUnmergedTree = true)[0]
        node.performScrollTo()
        run.settle()
        node.performClick()
        run.settle()
    }

    /** Taps the last node showing [text] (the comment sheet's 发布, not the tab bar's). */
    fun tapLast(text: String) {
        run.waitFor(text)
        val nodes = rule.onAllNodesWithText(text, useUnmergedTree = true)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
        run.settle()
    }

    /** The label shown right after the icon described as [desc] (the feed's counts: 点赞, 评论, 收藏, 分享). */
    fun countBy(desc: String): String {
        val texts = run.screen()
        val i = texts.indexOf("($desc)")
        return if (i >= 0 && i + 1 < texts.size) texts[i + 1] else ""
    }

    fun waitUntil(timeoutMs: Long = 6000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            run.settle(50)
        }
        return check()
    }

    /** Whether a toast with [text] was shown in this test. */
    fun toasted(text: String) = waitUntil { ShadowToast.showedToast(text) }

    /** Waits for a toast with [text]; fails with the last toast and the screen. */
    fun assertToast(text: String) {
        val ok = toasted(text)
        org.junit.Assert.assertTrue("toast '$text' not shown; last: ${ShadowToast.getTextOfLatestToast()}; ${run.screen()}", ok)
    }

    fun clipboard(): String? {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return cm.primaryClip?.getItemAt(0)?.text?.toString()
    }

    fun token(): String = run.token()

    fun server(path: String, vararg params: Pair<String, Any>): JsonObject = run.server(path, *params)

    fun serverJson(path: String, json: String): JsonObject = run.serverJson(path, json)


    /** The server's feed copy of a video note as the app's user sees it (counts, likes/collect/follow flags). */
    fun video(noteId: Int): JsonObject? =
        serverJson("app/forumTopicInfo/queryNoteVideoList", """{"noteIds":[$noteId]}""").getAsJsonArray("data").firstOrNull()?.asJsonObject

    /** The server's level-one comments of a note (with their first replies). */
    fun comments(noteId: Int): List<JsonObject> =
        serverJson("app/forumNoteComment/queryLevelOneCommentList", """{"noteId":$noteId,"startRow":0,"pageSize":50}""")
            .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    /** The feed's view model: the one hiltViewModel() keeps in the "home/feed" back stack entry's store. */
    fun viewModel(): VideoViewModel {
        var found: VideoViewModel? = null
        run.scenario.onActivity { activity -> found = findIn(activity.viewModelStore) }
        return checkNotNull(found) { "no VideoViewModel" }
    }

    @Suppress("UNCHECKED_CAST")
    private fun findIn(store: ViewModelStore): VideoViewModel? {
        for (key in store.keys()) {
            val model: ViewModel = store.get(key) ?: continue
            if (model is VideoViewModel) return model
            // NavControllerViewModel holds one store per back stack entry.
            val field = runCatching { model.javaClass.getDeclaredField("viewModelStores") }.getOrNull() ?: continue
            field.isAccessible = true
            (field.get(model) as Map<String, ViewModelStore>).values.forEach { s -> findIn(s)?.let { return it } }
        }
        return null
    }
}
