package unnamed

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

// EN: Awaits release of the press gesture.
// ID: Menunggu pelepasan dari gestur penekanan.
class PressReleaseHandler {
    suspend operator fun invoke(pressScope: PressGestureScope, offset: Offset) {
        // Suspends until the press is released or cancelled; the result is ignored.
        pressScope.tryAwaitRelease()
    }
}
