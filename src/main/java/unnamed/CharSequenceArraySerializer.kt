package unnamed

object CharSequenceArraySerializer : KSerializer<Array<CharSequence>> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("kotlin.Array<kotlin.CharSequence>")

    /**
     * Only SavedStateEncoder is supported; any other encoder throws IllegalArgumentException.
     */
    override fun serialize(encoder: Encoder, value: Array<CharSequence>) {
        when (encoder) {
            is SavedStateEncoder -> encoder.bundleHolder.toSavedStateWriter().encodeStringArray(
                key = encoder.currentKey,
                list = value
            )

            else -> throw IllegalArgumentException(SerializationErrors.unexpectedEncoder(descriptor.serialName, encoder))
        }
    }

    /**
     * Only BundleDecoder is supported; any other decoder throws IllegalArgumentException.
     */
    override fun deserialize(decoder: Decoder): Array<CharSequence> = when (decoder) {
        is BundleDecoder -> {
            val bundle = decoder.bundle.toSavedStateHolder()

            bundle.decodeStringArray(decoder.currentKey)
        }

        else -> throw IllegalArgumentException(SerializationErrors.unexpectedDecoder(descriptor.serialName, decoder))
    }
}
