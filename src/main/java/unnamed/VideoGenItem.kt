package unnamed

import androidx.annotation.DrawableRes

/**
 * One entry of the video generation tab: [key] is what the tab's click reports.
 */
data class VideoGenItem(
    val key: String,
    @DrawableRes val iconRes: Int,
    val title: String,
    val description: String
)
