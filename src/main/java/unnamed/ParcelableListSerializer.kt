/*
 * Lets a list of Parcelable values pass through kotlinx serialization when the target is a
 * saved-state bundle. serialize writes the whole list as one entry under the encoder's current
 * key, and deserialize reads the entry back from the decoder's current key. The file-wide
 * suppression lets this code reach the library's internal error-message helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.os.Parcelable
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

object ParcelableListSerializer : KSerializer<List<Parcelable>> {
    override fun serialize(encoder: Encoder, value: List<Parcelable>) {
        // Only encoders of type SavedStateEncoder are accepted; any other format fails here with
        // IllegalArgumentException before anything is written.
        require(encoder is SavedStateEncoder) { encoderErrorMessage(descriptor.serialName, encoder) }
        // The list is stored as a single bundle entry rather than element by element, so the
        // descriptor below needs no element descriptors.
        SavedStateWriter(encoder.savedState).putParcelableList(encoder.key, value)
    }

    override fun deserialize(decoder: Decoder): List<Parcelable> {
        // Decoding has the same restriction: only SavedStateDecoder decoders pass, others throw.
        require(decoder is SavedStateDecoder) { decoderErrorMessage(descriptor.serialName, decoder) }
        // Elements come back as whatever Parcelable types were written; only the Parcelable base
        // type is checked here.
        return SavedStateReader(decoder.savedState).getParcelableList(decoder.key, Parcelable::class)
    }

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "kotlin.collections.List<android.os.Parcelable>"
    )
}
