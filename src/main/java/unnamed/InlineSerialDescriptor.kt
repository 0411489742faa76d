/*
 * Describes a serializable class to kotlinx.serialization by copying a
 * ClassSerialDescriptorBuilder's element names, descriptors, annotations and optional flags into
 * parallel arrays at construction, so each per-index lookup is a plain array read and each name
 * lookup goes through a prebuilt map. Equality checks the serial name, the type parameters and
 * each element's serial name and kind, while hashCode is computed once, on first use, through
 * hashCodeImpl. The file-level suppression lets the class reach library-internal helpers such as
 * CachedNames and compactArray.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.CachedNames
import kotlinx.serialization.internal.compactArray
import kotlinx.serialization.internal.hashCodeImpl

@OptIn(SealedSerializationApi::class)
class InlineSerialDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: ClassSerialDescriptorBuilder
) : SerialDescriptor, CachedNames {

    override val annotations: List<Annotation> = builder.annotations

    private val uniqueNames: Set<String> = builder.elementNames.toHashSet()

    private val elementNameArray: Array<String> = builder.elementNames.toTypedArray()

    private val elementDescriptors: Array<SerialDescriptor> = builder.elementDescriptors.compactArray()

    private val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()

    private val elementOptional: BooleanArray = builder.elementOptionality.toBooleanArray()

    /**
     * When a name repeats, it maps to its last index, because toMap keeps the last pair for a
     * repeated key.
     */
    private val elementIndices: Map<String, Int> =
        elementNameArray.withIndex().map { it.value to it.index }.toMap()

    private val typeParameterDescriptors: Array<SerialDescriptor> = typeParameters.compactArray()

    /**
     * Lazy, so the hash is computed once, on the first hashCode call, after every field has been
     * set.
     */
    private val hashCodeDelegate = lazy { computeHashCode(this) }

    override val serialNames: Set<String>
        get() = uniqueNames

    override fun getElementName(index: Int): String = elementNameArray[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    /**
     * An unknown name returns CompositeDecoder.UNKNOWN_NAME instead of throwing.
     */
    override fun getElementIndex(name: String): Int = elementIndices[name] ?: CompositeDecoder.UNKNOWN_NAME

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InlineSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.elementsCount) return false
        // Elements are compared only by their descriptor's serial name and kind, not by element
        // names, annotations or optionality.
        for (index in 0 until elementsCount) {
            if (getElementDescriptor(index).serialName != other.getElementDescriptor(index).serialName) return false
            if (getElementDescriptor(index).kind != other.getElementDescriptor(index).kind) return false
        }
        return true
    }

    override fun hashCode(): Int = hashCodeDelegate.value

    private fun computeHashCode(instance: InlineSerialDescriptor): Int {
        return instance.hashCodeImpl(instance.typeParameterDescriptors)
    }

    /**
     * For example, two elements give output such as Point(x: kotlin.Int, y: kotlin.Int).
     */
    override fun toString(): String = (0 until elementsCount).joinToString(", ", "$serialName(", ")") { describeElement(it) }
    private fun describeElement(index: Int): CharSequence = "${getElementName(index)}: ${getElementDescriptor(index).serialName}"
}
