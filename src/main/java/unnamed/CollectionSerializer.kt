/*
 * Gives kotlinx.serialization collection serializers a shared encode and decode path, leaving
 * subclasses to supply the descriptor and how a decoded element is stored into a builder.
 * Serializing opens a collection of the known size, writes each element under its index in
 * iteration order, then closes the structure. Decoding goes through readAll for a known-size run
 * or readElement per item, and both end in insert.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.AbstractCollectionSerializer
import kotlinx.serialization.InternalSerializationApi

@OptIn(InternalSerializationApi::class)
sealed class CollectionSerializer<Element, Collection, Builder>(
    private val elementSerializer: KSerializer<Element>
) : AbstractCollectionSerializer<Element, Collection, Builder>() {
    abstract override val descriptor: SerialDescriptor

    abstract fun insert(builder: Builder, index: Int, element: Element)

    override fun serialize(encoder: Encoder, value: Collection) {
        val size = value.collectionSize()
        val desc = descriptor
        val compositeEncoder = encoder.beginCollection(desc, size)
        val iterator = value.collectionIterator()
        // The loop trusts the reported size, so collectionSize and the iterator must agree on the
        // element count.
        for (index in 0 until size) {
            compositeEncoder.encodeSerializableElement(descriptor, index, elementSerializer, iterator.next())
        }
        compositeEncoder.endStructure(desc)
    }

    final override fun readAll(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int) {
        require(size >= 0) { "Size must be known in advance when using READ_ALL" }
        for (index in 0 until size) {
            // Indices continue from startIndex: with startIndex 3 and size 2, elements 3 and 4 are
            // read.
            readElement(decoder, startIndex + index, builder, false)
        }
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean) {
        insert(builder, index, decoder.decodeSerializableElement(descriptor, index, elementSerializer))
    }
}
