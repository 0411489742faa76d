package unnamed

/**
 * Steps of the update dialog: the prompt, the running download, the finished download (installer
 * opened), and a failed download that can be retried.
 */
enum class UpdateState {
    PROMPT,
    DOWNLOADING,
    DOWNLOADED,
    FAILED
}
