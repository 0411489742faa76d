package com.renlavo.xer.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * A partner's home drawer (林小满 is a seeded A partner): the level entry and the partner
 * messages (getPartnerMessage), newest first. Its own class: the login is kept for the class's JVM.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PartnerDrawerTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun partnerSeesLevelAndMessages() {
        val run = XerRun(rule).launch().enterApp()
        run.logIn("13800000001")
        run.tap("首页")
        run.tap("菜单")
        assertTrue(run.screen().toString(), run.waitFor("合伙人消息"))
        val screen = run.screen()
        assertTrue(screen.toString(), screen.contains("A级合伙人"))
        val newer = screen.indexOfFirst { it.contains("138****0002") && it.contains("+30.00") }
        val older = screen.indexOfFirst { it.contains("138****0003") && it.contains("+12.00") }
        assertTrue(screen.toString(), newer >= 0 && older > newer)
    }
}
