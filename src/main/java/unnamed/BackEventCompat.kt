/*
 * Holds a back gesture's touch position, progress and swipe edge as plain values. The secondary
 * constructor reads them out of a platform BackEvent through Api34Impl, and the suppression lets
 * this file reach that helper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.window.BackEvent
import androidx.activity.Api34Impl

public class BackEventCompat(public val touchX: Float, public val touchY: Float, public val progress: Float, public val swipeEdge: Int) {

    /**
     * BackEvent exists only from API 34, so this constructor is for those devices.
     */
    public constructor(backEvent: BackEvent) : this(
        Api34Impl.touchX(backEvent),
        Api34Impl.touchY(backEvent),
        Api34Impl.progress(backEvent),
        Api34Impl.swipeEdge(backEvent)
    )

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BackEventCompat{touchX=").append(this.touchX).append(", touchY=").append(this.touchY).append(", progress=").append(this.progress).append(", swipeEdge=").append(this.swipeEdge).append('}')
        return sb.toString()
    }

    public companion object
}
