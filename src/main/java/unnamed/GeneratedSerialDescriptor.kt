/*
 * Describes an enum: kind is always ENUM, and each element gets a lazily built OBJECT descriptor.
 * equals accepts any SerialDescriptor of kind ENUM, not only this class, and compares serial name
 * and cachedSerialNames.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.cachedSerialNames
import kotlinx.serialization.InternalSerializationApi

@OptIn(InternalSerializationApi::class)
public class GeneratedSerialDescriptor(
    name: String,
    elementsCount: Int
) : PluginGeneratedSerialDescriptor(name, elementsCount = elementsCount) {

    override val kind: SerialKind = SerialKind.ENUM

    private val elementDescriptors: Array<SerialDescriptor> by lazy {
        // Each element descriptor is named after the enum and element, for example "Color" and
        // "RED" give "Color.RED".
        Array(elementsCount) { i ->
            buildSerialDescriptor(
                serialName = "$name.${getElementName(i)}",
                kind = StructureKind.OBJECT,
            )
        }
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        return elementDescriptors[index]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is SerialDescriptor) return false
        // Kind is compared by reference, since ENUM is a single object.
        if (other.kind !== SerialKind.ENUM) return false
        if (serialName != other.serialName) return false
        val typeParams1 = this.cachedSerialNames()
        val typeParams2 = other.cachedSerialNames()
        if (typeParams1 != typeParams2) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the reversedStrings values into a 31-based hash, then mixes that with the serial
        // name's hash.
        var h = serialName.hashCode()
        var hashCode = 1
        for (e in this.reversedStrings()) {
            hashCode = hashCode * 31 + e.hashCode()
        }
        h = 31 * h + hashCode
        return h
    }

    override fun toString(): String {
        val strings = this.reversedStrings()
        // Prints the serial name followed by the reversedStrings values, comma-separated in
        // parentheses.
        return strings.joinToString(", ", "$serialName(", ")")
    }
}
