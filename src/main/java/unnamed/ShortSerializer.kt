/*
 * Serializes a Short through the encoder's and decoder's own short primitives. Because it reuses
 * the built-in Short descriptor, a format treats it the same as the default Short serializer.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ShortSerializer : KSerializer<Short> {
    override fun serialize(encoder: Encoder, value: Short) {
        encoder.encodeShort(value)
    }

    override fun deserialize(decoder: Decoder): Short {
        return decoder.decodeShort()
    }

    /**
     * Sharing this descriptor gives the same serial name and PrimitiveKind.SHORT as the standard
     * serializer.
     */
    override val descriptor: SerialDescriptor = Short.serializer().descriptor
}
