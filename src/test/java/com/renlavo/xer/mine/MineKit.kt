package com.renlavo.xer.mine

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.renlavo.xer.XerRun
import com.renlavo.xer.ui.MineViewModel
import java.net.URL
import xerstub.XerStubServer

/** What the mine/xiedou/web tests share: the app's token, the server read as a client, taps by description. */
class MineKit(private val rule: ComposeTestRule, private val run: XerRun) {

    fun token(): String = run.token()

    fun server(path: String, vararg params: Pair<String, Any>): JsonObject = run.server(path, *params)

    fun serverJson(path: String, json: String): JsonObject = run.serverJson(path, json)

    /** The Mine tab's view model, the one MainScreen uses (activity scope). */
    fun mineViewModel(): MineViewModel {
        lateinit var vm: MineViewModel
        run.scenario.onActivity { vm = ViewModelProvider(it)[MineViewModel::class.java] }
        return vm
    }


    fun tapDesc(desc: String) {
        run.waitFor("($desc)")
        rule.onAllNodesWithContentDescription(desc, useUnmergedTree = true)[0].performClick()
        run.settle()
    }

    /** Taps the last node showing exactly [text] (where a label repeats, e.g. a stat and a tab). */
    fun tapLast(text: String) {
        run.waitFor(text)
        val nodes = rule.onAllNodesWithText(text, useUnmergedTree = true)
        val node = nodes[nodes.fetchSemanticsNodes().size - 1]
        runCatching { node.performScrollTo() }
        run.settle()
        node.performClick()
        run.settle()
    }

    /** Scrolls [text] into view (a long page or the drawer) and taps it. */
    fun tapScrolled(text: String) {
        run.waitFor(text)
        val node = rule.onAllNodesWithText(text, useUnmergedTree = true)[0]
        runCatching { node.performScrollTo() }
        run.settle()
        node.performClick()
        run.settle()
    }

    /** The WebViews in the activity on top (MainActivity's window). */
    fun webViews(): List<android.webkit.WebView> {
        val out = ArrayList<android.webkit.WebView>()
        fun walk(v: android.view.View) {
            if (v is android.webkit.WebView) out += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        run.scenario.onActivity { walk(it.window.decorView) }
        return out
    }

    fun waitUntil(timeoutMs: Long = 5000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            run.settle(50)
        }
        return check()
    }
}
