package unnamed

/** The video whose playback a note detail hands over (to fullscreen): the feed's video model. */
typealias PlaybackItem = VideoInfo
