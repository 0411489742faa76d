/*
 * Collects UShort values into a growable buffer and hands back a trimmed copy. The entries of the
 * starting array count as already filled, so appending continues after them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.internal.PrimitiveArrayBuilder

@OptIn(ExperimentalUnsignedTypes::class)
internal class ShortArrayBuilder(bufferWithData: UShortArray) : PrimitiveArrayBuilder<UShortArray>() {
    private var buffer: UShortArray = bufferWithData
    private var size: Int = bufferWithData.size

    init {
        // Makes sure there is room for at least 10 entries: a 3-entry start grows to 10, while a
        // 12-entry start stays as it is.
        ensureCapacity(10)
    }

    /**
     * Copies only the first position entries and drops unused capacity.
     */
    override public fun build() = buffer.copyOf(position)

    override public fun ensureCapacity(requestedSize: Int) {
        if (buffer.size < requestedSize) {
            // The buffer grows to at least double: with capacity 10 and a request for 11, it
            // becomes 20.
            buffer = buffer.copyOf(requestedSize.coerceAtLeast(buffer.size * 2))
        }
    }

    override val position get() = size

    /**
     * Capacity is checked before writing, so the index position is always inside the buffer.
     */
    public fun append(s: UShort) {
        ensureCapacity(position + 1)
        buffer[position] = s
        size = position + 1
    }
}
