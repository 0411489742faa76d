/*
 * Adds null support around a serializer for non-null values. On write, a non-null value gets a
 * not-null mark and is then handed to the inner serializer, while null becomes a null marker. On
 * read, the same mark decides which of these two paths is taken. The descriptor wraps the inner
 * one as nullable, and equality and hashing depend only on the wrapped serializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.internal.SerialDescriptorForNullable

@OptIn(ExperimentalSerializationApi::class)
internal class NullableSerializer<T : Any>(
    private val serializer: KSerializer<T>
) : KSerializer<T?> {
    override val descriptor: SerialDescriptor = SerialDescriptorForNullable(serializer.descriptor)
    override fun serialize(encoder: Encoder, value: T?) {
        if (value != null) {
            encoder.encodeNotNullMark()
            encoder.encodeSerializableValue(serializer, value)
        } else encoder.encodeNull()
    }

    /**
     * decodeNotNullMark is read first: true lets the inner serializer decode the value, and false
     * lets decodeNull consume the marker and return null.
     */
    override fun deserialize(decoder: Decoder): T? = if (decoder.decodeNotNullMark()) decoder.decodeSerializableValue(serializer) else decoder.decodeNull()

    override fun hashCode(): Int = serializer.hashCode()

    /**
     * Two wrappers are equal only when their runtime classes match and they wrap equal
     * serializers, which fits hashCode using the inner serializer's hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as NullableSerializer<*>
        if (serializer != other.serializer) return false
        return true
    }
}
