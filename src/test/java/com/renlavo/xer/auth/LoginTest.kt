package com.renlavo.xer.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Ask for a code, answer the captcha, type the SMS: MINE shows the new user. */
    @Test
    fun logsInWithSmsCode() {
        val run = XerRun(rule).launch().enterApp().logIn("13900001111")
        assertTrue(run.screen().toString(), run.waitFor("用户1111"))
    }
}
