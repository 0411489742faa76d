package unnamed

/**
 * Every route of the app's nav graph. `route` is the pattern a destination is registered under;
 * `route()` gives the same string for building navigation targets. Routes that carry a path
 * argument name it in braces (e.g. "topic_detail/{topicId}"); query arguments are appended by the
 * graphs and the build*Route helpers.
 */
enum class AppRoute(val route: String) {
    // Bottom tabs
    HOME("home"),
    AGENT("agent"),
    PUBLISH("publish"),
    NEW_ZONE("new_zone"),
    MINE("mine"),

    // Auth
    LOGIN("login"),
    VERIFY_CODE("verify_code"),

    // Mall / Xiedou
    MALL("mall"),
    XIEDOU("xiedou"),
    XIEDOU_DESCRIPTION("xiedou_description"),
    XIEDOU_RECHARGE("xiedou_recharge"),
    XIEDOU_TRANSACTION("xiedou_transaction"),

    // Mine / settings
    MY_STAR_ZONE("my_star_zone"),
    EDIT_PROFILE("edit_profile"),
    SETTINGS("settings"),
    PERSONALIZED_SETTINGS("personalized_settings"),
    SERVICE_QUALIFICATIONS("service_qualifications"),
    STAR_ZONE_EDIT_PROFILE("star_zone_edit_profile"),
    COMMON_INFO("common_info"),
    ADD_RESIDENT("add_resident"),
    CONTACT_SERVICE("contact_service"),
    FEEDBACK("feedback"),
    ACCOUNT_SECURITY("account_security"),
    NOTIFICATION_SETTINGS("notification_settings"),
    WEBVIEW("webview"),
    INTEREST_SELECTION("interest_selection"),
    HISTORY("history"),

    // Star zone
    STAR_ZONE_SEARCH("star_zone_search"),
    ALL_FOLLOWS("all_follows"),
    PUBLISH_TOPIC("publish_topic"),
    TOPIC_DETAIL("topic_detail/{topicId}"),
    NOTE_DETAIL("note_detail/{noteId}"),
    PUBLISH_COMMENT("publish_comment/{noteId}"),
    USER_PROFILE("user_profile/{userId}"),

    // Publish
    PUBLISH_POST("publish_post"),
    PUBLISH_VIDEO("publish_video"),
    IMAGE_PICKER("image_picker"),
    LOCATION_PICKER("location_picker"),
    LOCATION_VIEW("location_view"),
    TOPIC_SELECTION("topic_selection"),
    FULLSCREEN_VIDEO("fullscreen_video");

    fun route(): String = route

    companion object {
        fun all(): List<AppRoute> = entries
    }
}
