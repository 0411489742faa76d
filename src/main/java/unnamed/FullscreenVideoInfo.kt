package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the fullscreen player shows besides the video: handed over by the caller through the
 * saved state ("fullscreen_video_info").
 */
@Parcelize
data class FullscreenVideoInfo(
    val title: String = "",
    val tags: List<String> = emptyList(),
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val favoriteCount: Int = 0,
    val shareCount: Int = 0,
    val isLiked: Boolean = false,
    val isFavorited: Boolean = false,
) : Parcelable

/**
 * Playback speeds of the fullscreen player and their labels. Index 1 is normal speed.
 */
object FloatFormatter {
    private val speeds = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f)

    fun speedOptions(): List<Float> = speeds

    /** 1.0 -> "1", 1.5 -> "1.5", 0.75 -> "0.75". */
    fun formatSpeed(speed: Float): String {
        val text = speed.toString()
        return if (text.contains('.')) text.trimEnd('0').trimEnd('.') else text
    }

    fun speedLabel(speed: Float): String = formatSpeed(speed) + "x"
}

/** The speed labels of the feed's speed panel, as the fullscreen player writes them. */
object SpeedFormat {
    fun format(speed: Float): String = FloatFormatter.formatSpeed(speed)
}
