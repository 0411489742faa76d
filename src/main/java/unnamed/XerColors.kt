/*
 * Groups the colour roles used by the app's UI: brand, text, background, border, tag and
 * follow-button colours, and status colours. As a data class it compares by value and can produce
 * variants through copy.
 */
package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Every field is required and has no default, so each instance must supply all of the colours
 * listed.
 */
data class XerColors(
    val primary: Color,
    val primaryDark: Color,

    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textDisabled: Color,
    val textPlaceholder: Color,

    val backgroundPrimary: Color,
    val backgroundSecondary: Color,
    val backgroundTertiary: Color,

    val borderLight: Color,
    val borderMedium: Color,

    val hotTagBackground: Color,
    val hotTagText: Color,
    val followButtonBackground: Color,
    val followButtonText: Color,
    val followedButtonBackground: Color,
    val followedButtonText: Color,

    val error: Color,
    val success: Color,
    val warning: Color,
)
