package unnamed

/**
 * What the app update dialog shows: nothing while [dialogData] is null; [state] and [progress]
 * follow the download.
 */
data class AppUpdateUiState(
    val dialogData: AppUpdateDialogData? = null,
    val state: UpdateState = UpdateState.PROMPT,
    val progress: Int = 0
)
