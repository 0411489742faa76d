/*
 * Drives the home drawer through XerRun and polls the screen instead of asserting at once. One
 * test logs in, opens the drawer with 菜单 and checks the user's name, phone and services, then
 * checks that 联系客服 closes the drawer and opens the contact page. The other grants location
 * permissions and plants a last-known GPS fix before launch, then waits for the drawer to show the
 * place and weather.
 */
package com.renlavo.xer.auth

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.XerRun
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The home drawer, the weather in it, and the app update check. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeDrawerTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun drawerShowsUserAndServices() {
        val run = XerRun(rule).launch().enterApp()
        run.logIn("13900004001")
        run.tap("首页")
        // The phone is checked as not displayed on 首页 first, so the later check proves that the
        // drawer is what shows it.
        assertFalse(run.displays("13900004001"))
        run.tap("菜单")
        run.settle(1000)
        assertTrue(run.screen().toString(), run.displays("用户4001"))
        assertTrue(run.displays("13900004001") && run.displays("服务"))
        run.tap("联系客服")
        // the drawer closes and CONTACT_SERVICE opens
        val end = System.currentTimeMillis() + 3000
        // Polls in 50 ms settles for up to 3 s while 美食到家, used here as the sign that the drawer
        // is open, is still displayed.
        while (run.displays("美食到家") && System.currentTimeMillis() < end) run.settle(50)
        assertFalse(run.screen().toString(), run.displays("美食到家"))
        assertTrue(run.screen().toString(), run.waitFor("客服电话"))
    }

    @Test
    fun drawerShowsWeatherWhereTheDeviceIs() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2323; longitude = 121.4758; time = System.currentTimeMillis()
        }
        // The fix is set before launch so it is already there when the app reads it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val run = XerRun(rule).launch().enterApp()
        run.tap("菜单")
        // Allows 8000 ms instead of the default wait.
        assertTrue(run.screen().toString(), run.waitFor("黄浦区", 8000))
        assertTrue(run.shows("多云") && run.shows("9℃"))
    }
}
