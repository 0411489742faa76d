/*
 * Serializes ShortArray by supplying short-specific steps to the library's primitive array
 * serializer. The base class drives encoding and decoding. It writes elements by index through
 * writeContent. When decoding, it turns the input into a growable builder and appends each decoded
 * short to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.internal.PrimitiveArraySerializer

/**
 * Serializer for [ShortArray].
 */
public object ShortArraySerializer : KSerializer<ShortArray>, PrimitiveArraySerializer<Short, ShortArray, kotlinx.serialization.internal.ShortArrayBuilder>(
    Short.serializer()
) {
    /**
     * Reports the element count the base class uses to size the encoded collection.
     */
    override fun ShortArray.collectionSize(): Int = size

    override fun ShortArray.toBuilder(): kotlinx.serialization.internal.ShortArrayBuilder = kotlinx.serialization.internal.ShortArrayBuilder(this)

    override fun empty(): ShortArray = ShortArray(0)

    /**
     * Elements are appended in arrival order. The index only selects which element to decode, and
     * checkIndex is ignored.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: kotlinx.serialization.internal.ShortArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeShortElement(descriptor, index))
    }

    override fun writeContent(encoder: CompositeEncoder, content: ShortArray, size: Int) {
        // Writes only the first size elements. Each is written at its own index against the array
        // descriptor.
        for (i in 0 until size) encoder.encodeShortElement(descriptor, i, content[i])
    }
}
