/*
 * Asks the view model for the partner total, but only while the drawer is open and the user is
 * logged in.
 */
package unnamed

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.State
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.CoroutineScope

internal class RefreshPartnerTotalAction(
    private val drawerState: DrawerState,
    private val mineViewModel: MineViewModel,
    private val isLoggedIn: State<Boolean>,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        // Both checks must hold. With the drawer closed or the user logged out, the call does
        // nothing.
        if (drawerState.currentValue == DrawerValue.Open && isLoggedIn.value) {
            mineViewModel.fetchPartnerTotal()
        }
    }
}
