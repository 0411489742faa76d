/*
 * Serializes Parcelable values only through the savedstate encoder and decoder. Writing stores the
 * object directly under the encoder's current key, and reading fetches it back by the decoder's
 * key, so both sides must run against the same saved-state layout. Subclasses can override
 * serialize but not descriptor or deserialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.os.Parcelable
import kotlinx.serialization.ExperimentalSerializationApi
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

/** [KSerializer] for [Parcelable] objects. */
@OptIn(ExperimentalSerializationApi::class)
public abstract class ParcelableSerializer : KSerializer<Parcelable> {
    final override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("android.os.Parcelable")

    override fun serialize(encoder: Encoder, value: Parcelable) = encodeParcelable(encoder, value)

    final override fun deserialize(decoder: Decoder): Parcelable {
        // Any other decoder fails here with IllegalArgumentException, since only SavedStateDecoder
        // exposes savedState and key.
        require(decoder is SavedStateDecoder) {
            decoderErrorMessage(descriptor.serialName, decoder)
        }
        return SavedStateReader(decoder.savedState).getParcelable(decoder.key, Parcelable::class)
    }

    public fun encodeParcelable(encoder: Encoder, value: Parcelable) {
        // Encoding has the same restriction, and the Parcelable is stored as it is rather than
        // broken into serial elements.
        require(encoder is SavedStateEncoder) {
            encoderErrorMessage(descriptor.serialName, encoder)
        }
        SavedStateWriter(encoder.savedState).putParcelable(encoder.key, value)
    }
}
