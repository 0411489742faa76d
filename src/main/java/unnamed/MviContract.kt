package unnamed

/** Marker of a screen's state held by [com.renlavo.xer.core.base.BaseViewModel]. */
interface UiState

/** Marker of a user intent/event handed to BaseViewModel.onEvent. */
interface MviIntent

/** Marker of a one-shot effect sent by BaseViewModel.setEffect. */
interface UiAction
