/*
 * Serializes a Set as a list-like collection and decodes elements into a LinkedHashSet, so
 * insertion order survives, duplicates collapse and the index passed to insert is ignored.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

internal class LinkedHashSetSerializer<E>(eSerializer: KSerializer<E>) :
    CollectionAccessor<E, Set<E>, LinkedHashSet<E>>(eSerializer) {
    override val descriptor: SerialDescriptor = LinkedHashSetDescriptor(eSerializer.descriptor)

    override fun builder() = LinkedHashSet<E>()

    override fun LinkedHashSet<E>.builderSize() = size

    override fun LinkedHashSet<E>.checkCapacity(size: Int) {}

    override fun LinkedHashSet<E>.toResult(): Set<E> = this

    override fun LinkedHashSet<E>.insert(
        index: Int,
        element: E,
    ) {
        this += element
    }

    override fun Set<E>.toBuilder(): LinkedHashSet<E> {
        // Reuses the set when it already is a LinkedHashSet, otherwise copies it.
        return this as? LinkedHashSet<E> ?: LinkedHashSet(this)
    }
}
