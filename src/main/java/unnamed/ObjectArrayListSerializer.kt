/*
 * Serializes Array<T> with kotlinx.serialization's internal collection base, which is why
 * visibility checks are suppressed here. Decoding fills an ArrayList builder through insert.
 * toResult then turns that list into a typed array using kClass, because a generic T alone cannot
 * create an Array<T>. Encoding reads the size and iterator straight from the array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.CollectionLikeSerializer
import kotlinx.serialization.internal.ArrayClassDesc
import kotlinx.serialization.internal.toNativeArrayImpl

// Serializes an array of objects, using an ArrayList as the builder while decoding.
class ObjectArrayListSerializer<T : Any>(
    private val kClass: KClass<T>,
    eSerializer: KSerializer<T>
) :
    CollectionLikeSerializer<T, Array<T>, ArrayList<T>>(eSerializer) {
    /**
     * The array descriptor makes formats treat the value as a list of elements described by
     * eSerializer.
     */
    override val descriptor: SerialDescriptor = ArrayClassDesc(eSerializer.descriptor)

    override fun ArrayList<T>.toResult(): Array<T> {
        @Suppress("UNCHECKED_CAST")
        return this.toNativeArrayImpl(kClass)
    }

    override fun Array<T>.collectionSize(): Int = size

    override fun Array<T>.collectionIterator(): Iterator<T> = iterator()

    /**
     * Copies an existing array into a new list, so decoding can merge into a previously decoded
     * value.
     */
    override fun Array<T>.toBuilder(): ArrayList<T> = ArrayList(asList())

    override fun builder(): ArrayList<T> = ArrayList()

    override fun ArrayList<T>.builderSize(): Int = size

    /**
     * Pre-sizes the list when the decoder reports the element count up front.
     */
    override fun ArrayList<T>.checkCapacity(size: Int) = ensureCapacity(size)

    override fun ArrayList<T>.insert(index: Int, element: T) {
        // Inserts at index and shifts later elements; an index greater than size throws.
        add(index, element)
    }
}
