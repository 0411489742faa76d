package unnamed

object FloatArraySerializer : PrimitiveArraySerializer<Float, FloatArray, FloatArrayBuilder>(Float.serializer()),
    KSerializer<FloatArray> {
    override fun FloatArray.collectionSize(): Int {
        return size
    }

    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: FloatArrayBuilder,
        checkIndex: Boolean
    ) {
        // Appends in decode order; checkIndex is not consulted, so index only reaches the decoder.
        builder.append(decoder.decodeFloatElement(descriptor, index))
    }

    override fun empty(): FloatArray {
        return FloatArray(0)
    }

    override fun FloatArray.toBuilder(): FloatArrayBuilder {
        return FloatArrayBuilder(this)
    }

    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        // Writes the first size elements, so size must not exceed content.size.
        for (i in 0 until size) encoder.encodeFloatElement(descriptor, i, content[i])
    }
}
