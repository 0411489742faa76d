package unnamed

internal class PairSerializer<K, V>(
    keySerializer: Serializer<K>,
    valueSerializer: Serializer<V>
) : KeyValueSerializer<K, V, Pair<K, V>>(keySerializer, valueSerializer) {

    /**
     * Elements are named first and second, in the order getKey and getValue supply them.
     */
    override val descriptor: SerialDescriptor = SerialDescriptors.buildSerialDescriptor("kotlin.Pair", emptyArray()) {
        element("first", keySerializer.descriptor)
        element("second", valueSerializer.descriptor)
    }
    override fun getKey(element: Pair<K, V>): K = element.first

    override fun getValue(element: Pair<K, V>): V = element.second

    override fun toResult(key: K, value: V): Pair<K, V> = key to value
}
