package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

internal object IntArraySerializer : PrimitiveArraySerializer<Int, IntArray, IntArrayBuilder>(Int.serializer()) {

    override fun IntArray.collectionSize(): Int = size

    override fun IntArray.toBuilder(): IntArrayBuilder = IntArrayBuilder(this)

    override fun CompositeEncoder.writeContent(content: IntArray, size: Int) {
        // Writes only the first size elements, each at its own index.
        repeat(size) { i -> encodeIntElement(descriptor, i, content[i]) }
    }

    override fun createEmptyArray() = IntArray(0)

    override fun CompositeDecoder.readElement(index: Int, builder: IntArrayBuilder, checkIndex: Boolean) {
        // Decoded values are appended in arrival order; index only addresses the element in the
        // descriptor.
        builder.append(decodeIntElement(descriptor, index))
    }
}
