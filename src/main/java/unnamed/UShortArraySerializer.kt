/*
 * Serializes a UShortArray as a list of inline UShort elements: writeContent encodes each value's
 * bits as a Short, and readElement decodes a Short, converts it back and appends it to a
 * UShortArrayBuilder, which toBuilder seeds from an existing array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.PrimitiveArraySerializer
import kotlinx.serialization.internal.UShortArrayBuilder

internal object UShortArraySerializer :
    PrimitiveArraySerializer<UShort, UShortArray, UShortArrayBuilder>(
        UShort.serializer(),
    ),
    KSerializer<UShortArray> {
    override fun UShortArray.collectionSize() = size

    override fun empty() = UShortArray(0)

    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: UShortArrayBuilder,
        checkIndex: Boolean,
    ) {
        // The conversion keeps all 16 bits, so an encoded Short of -1 decodes to 65535.
        builder.append(
            decoder.decodeInlineElement(descriptor, index).decodeShort().toUShort(),
        )
    }

    override fun UShortArray.toBuilder() = UShortArrayBuilder(this)

    override fun writeContent(
        encoder: CompositeEncoder,
        content: UShortArray,
        size: Int,
    ) {
        for (i in 0 until size) {
            encoder.encodeInlineElement(descriptor, i).encodeShort(content[i].toShort())
        }
    }
}
