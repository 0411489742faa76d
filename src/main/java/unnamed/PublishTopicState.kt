package unnamed

/**
 * State of the new-topic form. localUri is the picked cover, coverUrl the uploaded one.
 */
data class PublishTopicState(
    val name: String = "",
    val intro: String = "",
    val tags: String = "",
    val localUri: String? = null,
    val coverUrl: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) : UiState {
    /** A name is needed; the view model reports a missing cover or intro. */
    val canPublish: Boolean
        get() = name.isNotBlank()
}
