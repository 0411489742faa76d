/*
 * Appends ULong values to a growable array and returns a copy trimmed to the written length.
 */
package unnamed

import kotlin.ULongArray

@PublishedApi
internal class ULongListBuilder(bufferWithData: ULongArray) :
    PrimitiveBufferBase() {
    @PublishedApi
    internal var buffer: ULongArray = bufferWithData

    @PublishedApi
    internal var position: Int = buffer.size

    init {
        ensureCapacity(10)
    }

    override val size: Int
        get() = position

    @PublishedApi
    internal fun add(value: ULong) {
        ensureCapacity(position + 1)
        buffer[position] = value
        ++position
    }

    override fun ensureCapacity(minCapacity: Int) {
        if (buffer.size < minCapacity) {
            // Takes the larger of the request and double the current size, so 10 slots needing 11
            // become 20.
            buffer =
                buffer.copyOf(minCapacity.coerceAtLeast(buffer.size * 2))
        }
    }

    @PublishedApi
    internal fun toArray(): ULongArray {
        return buffer.copyOf(position)
    }

    override fun build(): Any {
        return toArray()
    }
}
