/*
 * Lets any java.io.Serializable value pass through saved-state serialization by skipping normal
 * element encoding and storing the object itself under the current key. Subclasses inherit every
 * member as final.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import androidx.savedstate.SavedStateReader
import androidx.savedstate.SavedStateWriter
import androidx.savedstate.serialization.SavedStateDecoder
import androidx.savedstate.serialization.SavedStateEncoder
import androidx.savedstate.serialization.serializers.decoderErrorMessage
import androidx.savedstate.serialization.serializers.encoderErrorMessage

internal abstract class JavaSerializableSerializer : KSerializer<Serializable> {

    final override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("java.io.Serializable")

    final override fun deserialize(decoder: Decoder): Serializable {
        // Any decoder other than the saved-state one is rejected with IllegalArgumentException,
        // because only that decoder exposes the savedState bundle and the key read below.
        require(decoder is SavedStateDecoder) { decoderErrorMessage(descriptor.serialName, decoder) }
        // Reads the value stored under the decoder's current key.
        return SavedStateReader(decoder.savedState).getJavaSerializable(
            key = decoder.key,
            serializableClass = Serializable::class,
        )
    }

    final override fun serialize(encoder: Encoder, value: Serializable) {
        // Encoding has the same restriction: the value is written straight into the encoder's
        // saved state under its current key.
        require(encoder is SavedStateEncoder) { encoderErrorMessage(descriptor.serialName, encoder) }
        SavedStateWriter(encoder.savedState).putJavaSerializable(key = encoder.key, value = value)
    }

}
