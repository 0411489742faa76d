package unnamed

/** A follow-state change broadcast by FlagStateStore.setFlag: the user and whether now followed. */
data class FollowEvent(val userId: String, val isFollowed: Boolean)
