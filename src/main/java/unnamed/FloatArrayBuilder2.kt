package unnamed

internal class FloatArrayBuilder2(initialCapacity: Int) : PrimitiveBuffer(initialCapacity) {

    fun add(element: Float): Boolean {
        ensureCapacity(size + 1)
        buffer[size] = element
        size += 1
        return true
    }

    fun ensureCapacity(requiredCapacity: Int) {
        if (buffer.size < requiredCapacity) {
            // Grows to the larger of 1.5 times the size and the required size; 10 becomes 15.
            buffer = buffer.copyOf(maxOf(requiredCapacity, buffer.size * 3 / 2))
        }
    }
}
