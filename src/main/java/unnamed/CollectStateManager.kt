package unnamed

import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map

/**
 * App-wide collect (favourite) state of notes, shared by the star zone, note detail and the mine
 * pages (XerHiltComponents' singleton SharedStateStore): a page that changes a note's collect
 * state after the server confirmed it tells this store, and the other pages follow.
 */
class CollectStateManager @Inject constructor() {

    /** A change broadcast to note detail pages; noteId in the form noteId.toString(). */
    data class CollectEvent(val noteId: String, val isCollected: Boolean)

    /** A change as the star zone lists read it. */
    data class CollectState(val noteId: Int, val isCollected: Boolean)

    private val changes = MutableSharedFlow<CollectState>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** Changes not replayed: a subscriber sees only changes made after it subscribed. */
    val events: Flow<CollectEvent> = changes.asSharedFlow().map { CollectEvent(it.noteId.toString(), it.isCollected) }

    fun observeStates(): SharedFlow<CollectState> = changes.asSharedFlow()

    fun updateCollectState(noteId: Int, isCollected: Boolean) {
        changes.tryEmit(CollectState(noteId, isCollected))
    }

    fun setCollected(noteId: Int, isCollected: Boolean) {
        updateCollectState(noteId, isCollected)
    }
}
