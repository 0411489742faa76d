package unnamed

import android.os.Parcelable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ParcelableListSerializer : KSerializer<List<Parcelable>> {
    override fun serialize(encoder: Encoder, value: List<Parcelable>) {
        // Only encoders of type z93 are accepted; any other format fails here with
        // IllegalArgumentException before anything is written.
        require(encoder is z93) { bp.b(descriptor.serialName, encoder) }
        ta3.x(ta3.a(encoder.R()), encoder.Q(), value)
    }

    override fun deserialize(decoder: Decoder): List<Parcelable> {
        // Decoding has the same restriction: only w93 decoders pass, others throw.
        require(decoder is w93) { bp.a(descriptor.serialName, decoder) }
        return ja3.x(ja3.a(decoder.U()), decoder.T(), Parcelable::class)
    }

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "kotlin.collections.List<android.os.Parcelable>"
    )
}
