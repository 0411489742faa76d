package com.renlavo.xer

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.core.network.ApiHosts
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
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

    /** Passes the launch gate as a person does: accepts the privacy policy and pages through the welcome, where shown. */
    fun enterApp(): XerRun {
        if (waitFor("同意并继续", 2000)) tap("同意并继续")
        if (waitFor("Welcome image", 1000)) {
            while (!shows("Get Started")) swipeLeft()
            tap("Get Started")
        }
        waitFor("首页")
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

    /**
     * Every text on screen (all windows), in layout order; fields show their text, icons their description.
     * [onScreenOnly]: only nodes within their window (not a closed drawer's or a page's off screen), as a person sees it.
     */
    fun screen(onScreenOnly: Boolean = false): List<String> {
        val out = ArrayList<String>()
        fun walk(node: SemanticsNode, window: androidx.compose.ui.geometry.Rect = node.boundsInWindow) {
            if (onScreenOnly && !node.boundsInWindow.overlaps(window)) return
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
            node.children.forEach { walk(it, window) }
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out.filter { it.isNotBlank() }
    }

    fun shows(text: String) = screen().any { it.contains(text) }

    /** Whether a node with [text] is on screen within the window's bounds (not off screen, as a closed drawer is). */
    fun displays(text: String): Boolean {
        val nodes = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)
        return (0 until nodes.fetchSemanticsNodes().size).any { nodes[it].isDisplayed() }
    }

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
        check(waitFor(text)) { "'$text' is not on screen: ${screen(onScreenOnly = true)}" }
        // A closed drawer's or a hidden page's nodes stay in the tree off screen: the first one on screen is tapped.
        var nodes = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)
        if (nodes.fetchSemanticsNodes().isEmpty()) nodes = rule.onAllNodesWithContentDescription(text, substring = true, useUnmergedTree = true)
        val count = nodes.fetchSemanticsNodes().size
        val index = (0 until count).firstOrNull { nodes[it].isDisplayed() } ?: 0
        // below the fold of a scrolling list or sheet: scrolled to first, as a person does
        if (!nodes[index].isDisplayed()) runCatching { nodes[index].performScrollTo(); settle() }
        val before = screen()
        nodes[index].performClick()
        settleUntilChanged(before)
    }

    /** Settles, then (up to [timeoutMs]) until the screen differs from [before]: a tap's effect may come late (stores, server). */
    fun settleUntilChanged(before: List<String>, timeoutMs: Long = 2000) {
        val end = System.currentTimeMillis() + timeoutMs
        settle()
        while (screen() == before && System.currentTimeMillis() < end) settle(50)
    }

    /** Taps the icon or image described as [description] (its content description, exactly), as a person taps what they see. */
    fun tapDescribed(description: String) {
        waitFor("($description)")
        rule.onAllNodesWithContentDescription(description, useUnmergedTree = true)[0].performClick()
        settle()
    }

    /** Types into the field whose text or hint contains [label], or into the first field when [label] is null. */
    fun type(label: String?, text: String) {
        val matcher = if (label == null) hasSetTextAction() else hasSetTextAction() and hasText(label, substring = true)
        rule.onAllNodes(matcher, useUnmergedTree = false)[0].performTextReplacement(text)
        settle()
    }

    /** Ticks (or unticks) the first check box on screen, e.g. the login agreement. */
    fun tick() {
        rule.onAllNodes(isToggleable(), useUnmergedTree = true)[0].performClick()
        settle()
    }

    /** Swipes the screen from right to left (the next page of a pager). */
    fun swipeLeft() {
        rule.onAllNodes(isRoot())[0].performTouchInput { swipeLeft() }
        settle()
    }

    /** Swipes the screen from bottom to top (the next item of a vertical pager, e.g. the next video). */
    fun swipeUp() {
        // From the middle of the screen, clear of the bottom tab bar.
        rule.onAllNodes(isRoot())[0].performTouchInput { swipeUp(startY = height * 0.7f, endY = height * 0.2f) }
        settle()
    }

    fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /** The SMS code the server last sent to [phone], as a person reads it from the message. */
    fun sms(phone: String): String = XerStubServer.lastCode(phone) ?: error("no SMS code sent to $phone")

    /**
     * Logs in through the login screen as a person does: MINE -> 登录/注册, types [phone], ticks the agreement, asks
     * for the code, answers the captcha (the dialog's page calls AndroidCaptchaBridge.onCaptchaSuccess; no script runs
     * under Robolectric, so this calls the bridge the WebView holds, as the page would), types the SMS the server sent
     * and waits for the logged-in MINE. Where a login is already kept (same test class), it only opens MINE.
     */
    fun logIn(phone: String): XerRun {
        tap("我的")
        if (!waitFor("登录/注册", 1500)) return this
        tap("登录/注册")
        waitFor("请输入手机号")
        type("请输入手机号", phone)
        tick()
        tap("获取短信验证码")
        answerCaptcha()
        check(waitFor("输入验证码")) { "no verify screen: ${screen()}" }
        type(null, sms(phone))
        val until = System.currentTimeMillis() + 8000
        while ((shows("输入验证码") || shows("登录/注册") || !shows("我的邀请码")) && System.currentTimeMillis() < until) settle(50)
        check(!shows("登录/注册") && shows("我的邀请码")) { "not logged in: ${screen()}" }
        return this
    }

    /**
     * Solves the captcha dialog on screen as its page does when a person passes it: calls the bridge the dialog's
     * WebView holds (AndroidCaptchaBridge.onCaptchaSuccess(ticket, randstr)); no script runs under Robolectric.
     */
    fun answerCaptcha() {
        val end = System.currentTimeMillis() + 5000
        var bridge: Any? = null
        while (bridge == null && System.currentTimeMillis() < end) {
            bridge = windowViews().firstNotNullOfOrNull { findWebView(it) }
                ?.let { shadowOf(it).getJavascriptInterface("AndroidCaptchaBridge") }
            if (bridge == null) settle(50)
        }
        checkNotNull(bridge) { "no captcha dialog: ${screen()}" }
        bridge.javaClass.getMethod("onCaptchaSuccess", String::class.java, String::class.java)
            .invoke(bridge, "ticket-" + System.nanoTime(), "rand")
        settle()
    }

    /** The root views of every window on screen (the activity's and each dialog's). */
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return ArrayList(field.get(instance) as List<View>)
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /** The token the app holds (what it sends as userToken). */
    fun token(): String {
        var t = ""
        scenario.onActivity { t = it.tokenStore.token().orEmpty() }
        return t
    }

    /** A form POST to the stand-in server as the logged-in user; returns the answer's envelope. */
    fun server(path: String, vararg params: Pair<String, Any>): JsonObject = send(path, "application/x-www-form-urlencoded",
        params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" })

    fun serverJson(path: String, json: String): JsonObject = send(path, "application/json", json)

    private fun send(path: String, type: String, body: String): JsonObject {
        val c = URL(XerStubServer.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        c.setRequestProperty("userToken", token())
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }
}
