/*
 * Stores and restores an array of CharSequence only through the saved-state encoder and decoder,
 * writing it as a single char-sequence array under the current key rather than element by element.
 * serialize and deserialize mirror each other on that key; any other encoding format is rejected.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.Decoder
import androidx.savedstate.SavedStateReader
import androidx.savedstate.SavedStateWriter
import androidx.savedstate.serialization.SavedStateDecoder
import androidx.savedstate.serialization.SavedStateEncoder
import androidx.savedstate.serialization.serializers.decoderErrorMessage
import androidx.savedstate.serialization.serializers.encoderErrorMessage

object CharSequenceArraySerializer : KSerializer<Array<CharSequence>> {
    /**
     * A class descriptor with no elements; its serial name also appears in both error messages
     * below.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("kotlin.Array<kotlin.CharSequence>")

    override fun serialize(encoder: Encoder, value: Array<CharSequence>) {
        // Any encoder that is not a SavedStateEncoder fails with IllegalArgumentException, so this
        // serializer cannot be used with other formats.
        when (encoder) {
            is SavedStateEncoder -> SavedStateWriter(encoder.savedState).putCharSequenceArray(
                key = encoder.key,
                value = value
            )

            else -> throw IllegalArgumentException(encoderErrorMessage(descriptor.serialName, encoder))
        }
    }

    override fun deserialize(decoder: Decoder): Array<CharSequence> = when (decoder) {
        is SavedStateDecoder -> {
            // Reads whatever array is stored under the decoder's current key, the counterpart of
            // the single write in serialize.
            SavedStateReader(decoder.savedState).getCharSequenceArray(decoder.key)
        }

        else -> throw IllegalArgumentException(decoderErrorMessage(descriptor.serialName, decoder))
    }
}
