/*
 * Collects ints into a growable IntArray for kotlinx.serialization's array decoding: size starts
 * at the given array's length, append writes at that position and bumps it, and build returns a
 * copy trimmed to size.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.internal.PrimitiveArrayBuilder

internal class IntArrayBuilder(bufferWithData: IntArray) :
    PrimitiveArrayBuilder<IntArray>() {
    private var buffer = bufferWithData
    private var size = bufferWithData.size

    override val position: Int
        get() = size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requestedSize: Int) {
        if (buffer.size < requestedSize) {
            // Grows to at least double the current length, so a 10-slot buffer asked for 11
            // becomes 20.
            buffer = buffer.copyOf(requestedSize.coerceAtLeast(buffer.size * 2))
        }
    }

    fun append(element: Int) {
        ensureCapacity(position + 1)
        val pos = position
        size = pos + 1
        buffer[pos] = element
    }

    override fun build() = buffer.copyOf(position)
}
