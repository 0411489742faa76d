package com.renlavo.xer.feature.video

import unnamed.UiAction
import unnamed.VideoInfo

/**
 * One-off effects of [VideoViewModel], collected by the feed screen.
 */
interface VideoEffect : UiAction {
    data class ShowToast(val message: String) : VideoEffect
    /** Edit an own video: the screen opens the publish page with it. */
    data class OpenEditor(val video: VideoInfo) : VideoEffect
    /** A share link to put on the clipboard. */
    data class CopyToClipboard(val link: String) : VideoEffect
    /** Hands a target on to the screen's forward callback. */
    data class ForwardEffect(val target: String) : VideoEffect
}
