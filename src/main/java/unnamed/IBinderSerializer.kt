/*
 * Writes and reads an IBinder directly in the saved-state bundle under the encoder's or decoder's
 * current key. It works only with the saved-state encoder and decoder, not with general formats.
 * The file-level suppression permits references to members the compiler would otherwise treat as
 * not visible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.os.IBinder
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

/**
 * IBinder 序列化器。
 *
 * 仅支持基于 Bundle 的编码器与解码器，在当前键下读写 [IBinder]。
 */
internal object IBinderSerializer : KSerializer<IBinder> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("android.os.IBinder")

    override fun serialize(encoder: Encoder, value: IBinder) {
        // Any other encoder fails here with IllegalArgumentException, because only the saved-state
        // encoder exposes a bundle and key to write into.
        require(encoder is SavedStateEncoder) { encoderErrorMessage(descriptor.serialName, encoder) }
        SavedStateWriter(encoder.savedState).putBinder(encoder.key, value)
    }

    override fun deserialize(decoder: Decoder): IBinder {
        require(decoder is SavedStateDecoder) { decoderErrorMessage(descriptor.serialName, decoder) }
        // The same key rule applies on read, so a value written under one property key is read
        // back from that key.
        return SavedStateReader(decoder.savedState).getBinder(decoder.key)
    }
}
