/*
 * Keeps one channel segment's cells in a flat atomic array with two adjacent entries per cell: the
 * even entry is read through getState and the odd entry through getElement. Cells are updated with
 * plain sets or with atomic swaps on the odd entry, and are handed back through releaseSlot.
 * onCancellation spins on the odd entry until it records an interruption or finds the cell
 * settled.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

/**
 * Segments of the channel.
 */
class CellSegment(
    id: Long,
    prev: CellSegment?,
    @JvmField val channel: ChannelCore?,
    pointers: Int
) : SegmentBase(id, prev, pointers) {

    /**
     * Sized for two entries per cell, so cell i uses positions 2*i and 2*i+1.
     */
    val data = AtomicReferenceArray<Any>(2 * ChannelConstants.SEGMENT_SIZE)

    fun getState(index: Int): Any? = getArray().get(index * 2)
    fun getElement(index: Int): Any? = getArray().get(index * 2 + 1)

    /**
     * Returns the even entry, not the odd one, and nulls it so the segment drops that reference.
     */
    fun takeElement(index: Int): Any? {
        val state = getState(index)
        clearSlot(index)
        return state
    }

    fun releaseSlot(index: Int, needsRelease: Boolean) {
        if (needsRelease) {
            // Converts the index to a channel-wide cell number; for example, segment 2 and index 5
            // give 2*SEGMENT_SIZE+5.
            val globalIndex = id * ChannelConstants.SEGMENT_SIZE + index
            getChannel().releaseCell(globalIndex)
        }
        onSlotCleaned()
    }

    fun setState(index: Int, value: Any?) = getArray().set(index * 2, value)
    fun setElement(index: Int, value: Any?) = getArray().set(index * 2 + 1, value)
    fun initState(index: Int, value: Any?) = setState(index, value)

    override val maxSlots: Int
        get() = ChannelConstants.SEGMENT_SIZE

    override fun onCancellation(index: Int, cause: Throwable?, context: CoroutineContext) {
        // Sender cancellations arrive with SEGMENT_SIZE added to the index, while receiver
        // cancellations arrive with the plain index.
        val isSender = index >= ChannelConstants.SEGMENT_SIZE
        val actualIndex = if (isSender) index - ChannelConstants.SEGMENT_SIZE else index
        // Read once before the loop, so the undelivered-element callback gets the value that was
        // present on entry.
        var state = getState(actualIndex)

        while (true) {
            // Check current element's state.
            val element: Any? = getElement(actualIndex)
            when {
                element is WaiterNode || element is CancelledWaiter -> {
                    // A failed CAS means another thread changed the odd entry, so the loop rereads
                    // it instead of overwriting it.
                    if (!casElement(
                            actualIndex,
                            element,
                            if (isSender) ChannelConstants.INTERRUPTED_SEND else ChannelConstants.INTERRUPTED_RCV
                        )
                    ) {
                        continue
                    } else {
                        clearSlot(actualIndex)
                        // Only receiver cancellations return the cell to the channel; senders pass
                        // false and only trigger onSlotCleaned.
                        releaseSlot(actualIndex, !isSender)

                        if (isSender) {
                            getChannel().onUndeliveredElement?.callUndeliveredElement(state, context)
                        }
                    }
                    break
                }
                element === ChannelConstants.INTERRUPTED_SEND ||
                        element === ChannelConstants.INTERRUPTED_RCV ->{
                    clearSlot(actualIndex)

                    if (isSender) {
                        getChannel().onUndeliveredElement?.callUndeliveredElement(state, context)
                    }
                    break
                }
                // Another party is partway through resuming on this cell, so the loop spins until
                // the entry reaches a final marker.
                element === ChannelConstants.RESUMING_BY_RCV ||
                        element === ChannelConstants.RESUMING_BY_EB -> continue
                element === ChannelConstants.IN_BUFFER ||
                        element === ChannelConstants.POISONED ||
                        element === ChannelConstants.DONE_RCV -> break
                else -> error("unexpected state: $element")
            }
        }
    }

    fun casElement(index: Int, from: Any?, to: Any?) =
        getArray().compareAndSet(index * 2 + 1, from, to)

    fun clearSlot(index: Int) = getArray().set(2 * index, null)

    fun getAndSetElement(index: Int, value: Any?) = getArray().getAndSet(index * 2 + 1, value)

    fun getChannel() = channel!!

    fun getArray() = data
}
