/*
 * Grows a FloatArray as floats are appended, at least doubling the buffer when it runs out, and
 * build returns a copy trimmed to the number of values written.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.internal.PrimitiveArrayBuilder

internal class FloatArrayBuilder(bufferWithData: FloatArray) : PrimitiveArrayBuilder<FloatArray>() {
    var buffer = bufferWithData
    /**
     * Starts at the given array's size, so its existing contents count as already appended.
     */
    override var position = bufferWithData.size

    init {
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            // Example: size 10 needing 11 becomes copyOf(max(11, 20)), a 20-slot buffer.
            buffer = buffer.copyOf(requiredCapacity.coerceAtLeast(buffer.size * 2))
        }
    }

    fun append(value: Float) {
        ensureCapacity(position + 1)
        buffer[position++] = value
    }

    override fun build(): FloatArray = buffer.copyOf(position)
}
