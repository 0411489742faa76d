/*
 * Describes a primitive type by serial name and kind alone. It reports zero elements, every
 * element accessor throws IllegalStateException, and equality and hashing use only name and kind.
 */
package unnamed

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(SealedSerializationApi::class)
internal class PrimitiveSerialDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {

    final override val elementsCount: Int get() = 0

    final override fun getElementName(index: Int): String = error()

    final override fun getElementDescriptor(index: Int): SerialDescriptor = error()

    override fun isElementOptional(index: Int): Boolean = error()

    override fun getElementIndex(name: String): Int = error()

    override fun getElementAnnotations(index: Int): List<Annotation> = error()

    /**
     * Keeps the interface default but is final, so subclasses cannot change it.
     */
    final override val isNullable: Boolean get() = super.isNullable

    private fun error(): Nothing = throw IllegalStateException("Primitive descriptor does not have elements")

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another PrimitiveSerialDescriptor can be equal, whatever name and kind a different
        // descriptor class reports.
        if (other !is PrimitiveSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (kind != other.kind) return false

        return true
    }

    final override fun hashCode(): Int {
        // Built from the same two fields equals compares, so equal descriptors hash alike.
        return serialName.hashCode() + 31 * kind.hashCode()
    }


    final override fun toString(): String = "PrimitiveDescriptor($serialName)"
}
