package com.renlavo.xer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The start command (README): launches the app under Robolectric as Android would and prints the screen (the texts
 * within the window, as a person sees them: not a closed drawer's), then
 * does a person's inputs in order, printing the screen after each. Inputs come from -Dxer.steps, separated by ';':
 *   tap:TEXT   tapdesc:DESCRIPTION (an icon or image)   type:TEXT   type:LABEL=TEXT   swipe (right to left)   swipeup (bottom to top)   back   wait   wait:MS
 *   tick (the first check box)   captcha (passes the captcha dialog as its page does)   login:PHONE (the whole login, XerRun.logIn)
 * In typed text, {sms:PHONE} stands for the code the server sent to PHONE (read as a person reads the SMS).
 * -Dxer.target_tab=MINE passes the `target_tab` extra. Not a test: surefire runs it only when named (-Dtest=XerStart).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen
class XerStart {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        val run = XerRun(rule).launch(System.getProperty("xer.target_tab")?.takeIf { it.isNotBlank() })
        print("start", run.screen(onScreenOnly = true))
        val steps = System.getProperty("xer.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            val verb = step.substringBefore(':')
            val arg = step.substringAfter(':', "")
            when (verb) {
                "tap" -> run.tap(arg)
                "tapdesc" -> run.tapDescribed(arg)
                "type" -> {
                    val label = if ('=' in arg) arg.substringBefore('=') else null
                    val text = Regex("\\{sms:([^}]*)}").replace(arg.substringAfter('=')) { run.sms(it.groupValues[1]) }
                    run.type(label, text)
                }
                "tick" -> run.tick()
                "captcha" -> run.answerCaptcha()
                "login" -> run.logIn(arg)
                "swipe" -> run.swipeLeft()
                "swipeup" -> run.swipeUp()
                "back" -> run.back()
                "wait" -> run.settle(arg.toLongOrNull() ?: 1000)
                else -> error("unknown input '$step'")
            }
            print(step, run.screen(onScreenOnly = true))
        }
    }

    private fun print(step: String, texts: List<String>) {
        println("==== after $step ====")
        texts.forEach { println("  $it") }
    }
}
