package com.renlavo.xer.starzone

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import com.google.gson.JsonObject
import com.renlavo.xer.XerRun
import java.net.URL
import xerstub.XerStubServer

/** The screen the star zone tests run on: a common phone (the default 320x470dp cuts the note cards off). */
const val PHONE = "w411dp-h891dp"

/** What the star zone tests share: taps by description, the server read as a client (with the app's token). */
class StarZoneKit(private val rule: ComposeTestRule, private val run: XerRun) {

    /** Opens the star zone tab and dismisses the interest pop-up where it shows. */
    fun openStarZone() {
        tapExact("星域")
        if (run.waitFor("选择你感兴趣的内容", 1500)) run.tap("知道了")
        run.waitFor("热门话题")
        // until the home tab has gone (its feed has tabs of the same names)
        waitUntil { !run.shows("同城") }
    }

    fun tapDesc(desc: String, index: Int = 0) {
        run.waitFor("($desc)")
        rule.onAllNodesWithContentDescription(desc, useUnmergedTree = true)[index].performClick()
        run.settle()
    }

    /** Taps the first node showing exactly [text] (not a longer label holding it). */
    fun tapExact(text: String) {
        run.waitFor(text)
        rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
        run.settle()
    }

    /** Scrolls the page to the first text holding [text] (below the fold of a long page) and taps it. */
    fun scrollTap(text: String) {
        run.waitFor(text)
        val node = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0]
        runCatching { node.performScrollTo() }
        node.performClick()
        run.settle()
    }

    /** Taps the last node showing [text] (where a label repeats). */
    fun tapLast(text: String) {
        run.waitFor(text)
        val nodes = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
        run.settle()
    }

    /** Pulls the screen down (pull to refresh) or pushes it up (scrolls the list on). */
    fun pullDown() {
        rule.onAllNodes(isRoot())[0].performTouchInput { swipeDown(startY = centerY - height / 4f, endY = bottom) }
        run.settle()
    }

    fun pushUp() {
        rule.onAllNodes(isRoot())[0].performTouchInput { swipeUp() }
        run.settle()
    }

    fun token(): String = run.token()

    fun server(path: String, vararg params: Pair<String, Any>): JsonObject = run.server(path, *params)

    fun serverJson(path: String, json: String): JsonObject = run.serverJson(path, json)


    /** The server's copy of a note (counts in ccsTotalityMap, the caller's flags in forumNoteMap). */
    fun note(noteId: Int): JsonObject = server("app/forumTopicInfo/queryForumNoteInfo", "noteId" to noteId).getAsJsonObject("data")

    fun waitUntil(timeoutMs: Long = 5000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            run.settle(50)
        }
        return check()
    }
}
