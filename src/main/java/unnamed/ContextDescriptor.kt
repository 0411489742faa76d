/*
 * Wraps a SerialDescriptor and ties it to a KClass. Every structural query, such as kind,
 * nullability, elements and annotations, is forwarded to original. The serial name, equality and
 * hash also take the class into account, so two wrappers around the same descriptor but different
 * classes stay distinct.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlin.reflect.KClass
import kotlinx.serialization.SealedSerializationApi

@OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
public class ContextDescriptor(
    public val original: SerialDescriptor,
    public val kClass: KClass<*>,
) : SerialDescriptor {

    /**
     * Computed once at construction: original name "Foo" with class Bar gives "Foo<Bar>", and a
     * class with no simple name gives "Foo<null>".
     */
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"

    override val isNullable: Boolean get() = original.isNullable

    override val kind: SerialKind get() = original.kind

    override val elementsCount: Int get() = original.elementsCount

    override fun getElementName(index: Int): String = original.getElementName(index)

    override fun getElementIndex(name: String): Int = original.getElementIndex(name)

    override fun getElementAnnotations(index: Int): List<Annotation> =
        original.getElementAnnotations(index)

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        original.getElementDescriptor(index)

    override fun isElementOptional(index: Int): Boolean =
        original.isElementOptional(index)

    override fun equals(other: Any?): Boolean {
        val otherContextDescriptor = (other as? ContextDescriptor) ?: return false
        // Compares only original and kClass, not serialName, since serialName is derived from
        // both.
        return original == otherContextDescriptor.original && otherContextDescriptor.kClass == this.kClass
    }

    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()

    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
