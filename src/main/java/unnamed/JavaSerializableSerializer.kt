package unnamed

import java.io.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal abstract class JavaSerializableSerializer : KSerializer<Serializable> {

    /**
     * Every Serializable shares this single descriptor, named "java.io.Serializable".
     */
    final override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("java.io.Serializable")

    final override fun deserialize(decoder: Decoder): Serializable {
        // Only bundle decoding is supported; any other decoder fails with
        // IllegalArgumentException.
        require(decoder is BundleDecoder) { SerializationErrors.decoderError(descriptor.serialName, decoder) }
        // Reads the value stored under the decoder's current key and casts it back to
        // Serializable.
        return SavedStateDecodeUtils.decodeValue(
            savedState = decoder.bundle.toBundle(),
            key = decoder.currentKey,
            type = Serializable::class,
        ) as Serializable
    }

    final override fun serialize(encoder: Encoder, value: Serializable) {
        require(encoder is SavedStateEncoder) { SerializationErrors.encoderError(descriptor.serialName, encoder) }
        // Writes straight into the saved state under the current key instead of through encoder
        // element calls.
        val savedState = encoder.savedState.toWriter()
        savedState.putValue(key = encoder.currentKey, value = value)
    }

}
