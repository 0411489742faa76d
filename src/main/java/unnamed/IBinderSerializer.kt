package unnamed

import android.os.IBinder

/**
 * IBinder 序列化器。
 *
 * 仅支持基于 Bundle 的编码器与解码器，在当前键下读写 [IBinder]。
 */
internal object IBinderSerializer : KSerializer<IBinder> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("android.os.IBinder")

    override fun serialize(encoder: Encoder, value: IBinder) {
        // Only Bundle-based encoders are supported. Any other encoder makes require throw
        // IllegalArgumentException.
        require(encoder is BundleEncoder) { encoderErrorMessage(descriptor.serialName, encoder) }
        BundleWriter(encoder.bundle).putBinder(encoder.currentKey, value)
    }

    override fun deserialize(decoder: Decoder): IBinder {
        require(decoder is BundleDecoder) { decoderErrorMessage(descriptor.serialName, decoder) }
        // Reads the binder stored under the decoder's current key in its bundle.
        return BundleReader(decoder.bundle).getBinder(decoder.currentKey)
    }
}
