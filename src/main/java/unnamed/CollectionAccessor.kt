/*
 * Lets subclasses reuse kotlinx.serialization's internal CollectionLikeSerializer for any
 * Collection type, taking iteration and size from the collection itself; the file-level
 * suppressions permit access to that internal class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.CollectionLikeSerializer

internal abstract class CollectionAccessor<E, C : Collection<E>, B>(element: KSerializer<E>) :
    CollectionLikeSerializer<E, C, B>(element) {

    override fun C.collectionIterator(): Iterator<E> = iterator()

    override fun C.collectionSize(): Int = size
}
