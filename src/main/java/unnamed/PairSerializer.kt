/*
 * Serializes a Pair as a two-element structure: the key serializer handles first and the value
 * serializer handles second. The inherited KeyValueSerializer does the encoding and decoding
 * through the key and value accessors, then rebuilds the pair with toResult.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.internal.KeyValueSerializer

internal class PairSerializer<K, V>(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
) : KeyValueSerializer<K, V, Pair<K, V>>(keySerializer, valueSerializer) {

    /**
     * Element order sets the indices, with first at 0 and second at 1. The descriptor is built
     * with class kind and no type parameters.
     */
    override val descriptor: SerialDescriptor = SerialDescriptors.buildSerialDescriptor("kotlin.Pair", emptyArray()) {
        element("first", keySerializer.descriptor)
        element("second", valueSerializer.descriptor)
    }
    override val Pair<K, V>.key: K get() = this.first

    override val Pair<K, V>.value: V get() = this.second

    /**
     * Called after both parts are decoded, to build the resulting Pair.
     */
    override fun toResult(key: K, value: V): Pair<K, V> = key to value
}
