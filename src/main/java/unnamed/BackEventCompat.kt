package unnamed

import android.window.BackEvent

/**
 * Holds only plain values, so an instance can be kept after the platform event it came from is
 * gone.
 */
public class BackEventCompat(public val touchX: Float, public val touchY: Float, public val progress: Float, public val swipeEdge: Int) {

    /**
     * Each field is read through BackEventConverter, one call per value.
     */
    public constructor(backEvent: BackEvent) : this(
        BackEventConverter.touchX(backEvent),
        BackEventConverter.touchY(backEvent),
        BackEventConverter.progress(backEvent),
        BackEventConverter.swipeEdge(backEvent)
    )

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BackEventCompat{touchX=").append(this.touchX).append(", touchY=").append(this.touchY).append(", progress=").append(this.progress).append(", swipeEdge=").append(this.swipeEdge).append('}')
        return sb.toString()
    }

    public companion object
}
