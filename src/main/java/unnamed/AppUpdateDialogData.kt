/*
 * Carries what an app update prompt shows: version, download link, HTML notes, force flag.
 */
package unnamed

data class AppUpdateDialogData(
    val versionNumber: String,
    val downloadUrl: String,
    val descriptionHtml: String,
    val isForceUpdate: Boolean
)
