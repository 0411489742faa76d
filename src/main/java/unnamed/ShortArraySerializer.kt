package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.PrimitiveArraySerializer

/**
 * Serializer for [ShortArray].
 */
public object ShortArraySerializer : KSerializer<ShortArray>, PrimitiveArraySerializer<Short, ShortArray, ShortArrayBuilder2>(
    Short.serializer()
) {
    override fun ShortArray.collectionSize(): Int = size

    /**
     * The builder starts from the existing elements, so decoded values are appended after them.
     */
    override fun ShortArray.toBuilder(): ShortArrayBuilder2 = ShortArrayBuilder2(this)

    override fun empty(): ShortArray = ShortArray(0)

    /**
     * index and checkIndex are ignored; elements are appended in arrival order, so this assumes
     * sequential decoding.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: ShortArrayBuilder2, checkIndex: Boolean) {
        builder.append(decoder.decodeShortElement(descriptor, index))
    }

    override fun writeContent(encoder: CompositeEncoder, content: ShortArray, size: Int) {
        // Only the first size elements are written.
        for (i in 0 until size) encoder.encodeShortElement(descriptor, i, content[i])
    }
}
