/*
 * Encodes and decodes IntArray values for kotlinx.serialization by adding Int element handling to
 * the library's internal primitive-array base class, which the suppressed visibility errors make
 * reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.PrimitiveArraySerializer

internal object IntArraySerializer : PrimitiveArraySerializer<Int, IntArray, IntArrayBuilder>(Int.serializer()) {

    override fun IntArray.collectionSize(): Int = size

    override fun IntArray.toBuilder(): IntArrayBuilder = IntArrayBuilder(this)

    override fun writeContent(encoder: CompositeEncoder, content: IntArray, size: Int) {
        // Writes only the first size entries, each at its own index.
        repeat(size) { i -> encoder.encodeIntElement(descriptor, i, content[i]) }
    }

    override fun empty() = IntArray(0)

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: IntArrayBuilder, checkIndex: Boolean) {
        // Elements are appended in the order they arrive; index only selects the descriptor
        // element.
        builder.append(decoder.decodeIntElement(descriptor, index))
    }
}
