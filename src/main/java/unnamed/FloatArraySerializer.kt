/*
 * Serializes FloatArray as a list of float elements by extending the library's primitive-array
 * serializer, which drives the loops. Decoding appends each float to a growable FloatArrayBuilder,
 * and encoding hands the array and its size to writeContent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.PrimitiveArraySerializer

object FloatArraySerializer : PrimitiveArraySerializer<Float, FloatArray, FloatArrayBuilder>(Float.serializer()),
    KSerializer<FloatArray> {
    override fun FloatArray.collectionSize(): Int {
        return size
    }

    /**
     * checkIndex is ignored; each decoded float is appended in arrival order, and index only
     * selects the element to read.
     */
    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: FloatArrayBuilder,
        checkIndex: Boolean
    ) {
        builder.append(decoder.decodeFloatElement(descriptor, index))
    }

    override fun empty(): FloatArray {
        return FloatArray(0)
    }

    /**
     * Seeds the builder with an existing array's contents.
     */
    override fun FloatArray.toBuilder(): FloatArrayBuilder {
        return FloatArrayBuilder(this)
    }

    /**
     * Writes only the first size elements, each under its own index.
     */
    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        for (i in 0 until size) encoder.encodeFloatElement(descriptor, i, content[i])
    }
}
