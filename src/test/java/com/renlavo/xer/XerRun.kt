package com.renlavo.xer

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.core.network.ApiHosts
import org.robolectric.Shadows.shadowOf
import xerstub.XerStubServer

/**
 * Runs the app as a person uses the phone: the stand-in server up and the app pointed at it, MainActivity
 * launched through the manifest (with an optional `target_tab` extra, as Android passes it), then taps,
 * typing, Back and waiting, reading what the screen shows. Used by the tests and by the start command (XerStart).
 */
class XerRun(private val rule: ComposeTestRule) {

    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(targetTab: String? = null): XerRun {
        System.setProperty(ApiHosts.PROPERTY, XerStubServer.start())
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        if (targetTab != null) intent.putExtra("target_tab", targetTab)
        scenario = ActivityScenario.launch(intent)
        settle()
        return this
    }

    /** Lets the app finish what it is doing: main looper, compose, and answers from the server. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Every text on screen (all windows), in layout order; fields show their text, icons their description. */
    fun screen(): List<String> {
        val out = ArrayList<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
            node.children.forEach { walk(it) }
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out.filter { it.isNotBlank() }
    }

    fun shows(text: String) = screen().any { it.contains(text) }

    /** Waits until [text] is on screen (server answers come on other threads); false after [timeoutMs]. */
    fun waitFor(text: String, timeoutMs: Long = 5000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (shows(text)) return true
            settle(50)
        }
        return shows(text)
    }

    fun tap(text: String) {
        waitFor(text)
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0].performClick()
        settle()
    }

    /** Types into the field whose text or hint contains [label], or into the first field when [label] is null. */
    fun type(label: String?, text: String) {
        val matcher = if (label == null) hasSetTextAction() else hasSetTextAction() and hasText(label, substring = true)
        rule.onAllNodes(matcher, useUnmergedTree = false)[0].performTextReplacement(text)
        settle()
    }

    /** Swipes the screen from right to left (the next page of a pager). */
    fun swipeLeft() {
        rule.onAllNodes(isRoot())[0].performTouchInput { swipeLeft() }
        settle()
    }

    fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /** The SMS code the server last sent to [phone], as a person reads it from the message. */
    fun sms(phone: String): String = XerStubServer.lastCode(phone) ?: error("no SMS code sent to $phone")
}
