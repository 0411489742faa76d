package unnamed

import java.util.Collections

/**
 * The read-only map XerHiltComponents builds its view model key and provider maps with:
 * builderWithExpectedSize(n).put(name, value)...build() gives an unmodifiable map in insertion order.
 */
object ImmutableMap {
    @JvmStatic
    fun <K, V> of(): Map<K, V> = Collections.emptyMap()

    @JvmStatic
    fun builderWithExpectedSize(expectedSize: Int): Builder = Builder(expectedSize)

    class Builder(expectedSize: Int) {
        private val entries = LinkedHashMap<String, Any?>(expectedSize)

        fun put(key: String, value: Any?): Builder {
            entries[key] = value
            return this
        }

        /** Builds the map. */
        fun build(): Map<String, Any?> = Collections.unmodifiableMap(LinkedHashMap(entries))
    }
}

object ImmutableSet {
    @JvmStatic
    fun <E> of(): Set<E> = Collections.emptySet()
}
