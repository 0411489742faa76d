/*
 * Handles a Kotlin Double for kotlinx.serialization as a primitive DOUBLE. Values pass straight to
 * the encoder and back from the decoder, so each format decides how the number is written.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PrimitiveSerialDescriptor

public object DoubleSerializer : KSerializer<Double> {

    // Built from the descriptor class directly, since the public factory rejects built-in names like "kotlin.Double"
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Double", PrimitiveKind.DOUBLE)

    /**
     * Any exception the decoder throws on non-numeric input propagates unchanged.
     */
    override fun deserialize(decoder: Decoder): Double {
        return decoder.decodeDouble()
    }

    override fun serialize(encoder: Encoder, value: Double) {
        encoder.encodeDouble(value)
    }
}
