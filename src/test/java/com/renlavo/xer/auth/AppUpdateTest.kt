package com.renlavo.xer.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import xerstub.XerStubServer
import java.io.File

/**
 * The update check on start. The server gets a version newer than the app's (manifest 1.2.0): the
 * seed with one more version record, given to the stub server as its seed file.
 */
internal fun seedWithVersion(version: String, forced: Boolean) {
    val seed = File("stubs/xerstub/seed.json").readText()
    val record = """{"platformType": "2", "productName": "Xer", "versionNumber": "$version", "download": "/media/banner-1.png",
        "forceUpdates": "${if (forced) "1" else "0"}", "versionUpdateDescription": "新功能"},"""
    val file = File.createTempFile("seed-update", ".json").apply { deleteOnExit() }
    file.writeText(seed.replaceFirst("\"versions\": [", "\"versions\": [$record"))
    System.setProperty(XerStubServer.SEED_PROPERTY, file.path)
}

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AppUpdateTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun newerOptionalVersion() = seedWithVersion("1.3.0", forced = false)
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Offered on start; skipped, it is not offered again on the next launch. */
    @Test
    fun optionalUpdateSkippedIsNotOfferedAgain() {
        val run = XerRun(rule).launch().enterApp()
        assertTrue(run.screen().toString(), run.waitFor("抢先体验V.1.3.0"))
        run.tap("暂不升级")
        assertFalse(run.shows("抢先体验V.1.3.0"))
        run.scenario.close()
        val again = XerRun(rule).launch().enterApp()
        again.settle(1500)
        assertFalse(again.screen().toString(), again.shows("抢先体验V."))
    }
}

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ForcedUpdateTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun newerForcedVersion() = seedWithVersion("2.0.0", forced = true)
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    /** A forced update has no skip, and Back does not close it. */
    @Test
    fun forcedUpdateCannotBeSkipped() {
        val run = XerRun(rule).launch().enterApp()
        assertTrue(run.screen().toString(), run.waitFor("抢先体验V.2.0.0"))
        assertFalse(run.shows("暂不升级"))
        run.back()
        assertTrue(run.shows("抢先体验V.2.0.0"))
    }
}
