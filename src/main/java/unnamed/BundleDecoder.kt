/*
 * Decodes kotlinx.serialization values from an Android Bundle by treating each element name as a
 * key in the bundle's state map. decodeElementIndex walks the descriptor's elements, skips
 * optional ones whose key is absent, and stores the chosen name in currentKey, which every
 * primitive decode then reads. beginStructure keeps this decoder for the root and opens a child
 * decoder on the nested bundle for inner structures. decodeSerializableValue tries direct typed
 * reads before the generic element-by-element path.
 */
package unnamed

import android.os.Bundle
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.SerializersModule

internal class BundleDecoder(
    val bundle: Bundle,
    private val configuration: FetchOptions,
) : AbstractDecoder() {
    /**
     * Next element position to look at; each child decoder starts again at 0, so nested structures
     * never share this counter with their parent.
     */
    private var currentIndex = 0
    /**
     * Stays empty until the first element index is returned, which is how beginStructure tells the
     * root object from nested ones.
     */
    var currentKey: String = ""
        private set

    /**
     * Reports non-null unless the state map marks currentKey as null, so nullable fields skip
     * their normal decode.
     */
    override fun decodeNotNullMark(): Boolean {
        return !SavedStateDecodeUtils.isNull(SavedStateDecodeUtils.getStateMap(bundle), currentKey)
    }

    override val serializersModule: SerializersModule = configuration.policy

    /**
     * A null result tells decodeSerializableValue to fall back to the generic path.
     */
    private fun decodeTypedValue(deserializer: DeserializationStrategy<*>): Any? {
        val typedValue = ParcelValues.readValue(this, deserializer)
        if (typedValue != null) return typedValue

        // Descriptors are matched by equality, so only these exact list and array shapes are read
        // from the key in one call; other collections decode element by element.
        return when (deserializer.descriptor) {
            BundleDescriptors.listDescriptor() -> list
            BundleDescriptors.stringListDescriptor() -> stringList
            BundleDescriptors.booleanArrayDescriptor() -> booleanArray
            BundleDescriptors.charArrayDescriptor() -> charArray
            BundleDescriptors.doubleArrayDescriptor() -> doubleArray
            BundleDescriptors.floatArrayDescriptor() -> floatArray
            BundleDescriptors.intArrayDescriptor() -> intArray
            BundleDescriptors.longArrayDescriptor() -> longArray
            BundleDescriptors.stringArrayDescriptor() -> stringArray
            else -> null
        }
    }

    // Typed array-retrieval helpers.

    private val booleanArray get() =
        SavedStateDecodeUtils.getBooleanArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val charArray get() =
        SavedStateDecodeUtils.getCharArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val doubleArray get() =
        SavedStateDecodeUtils.getDoubleArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val floatArray get() =
        SavedStateDecodeUtils.getFloatArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val intArray get() =
        SavedStateDecodeUtils.getIntArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val list get() =
        SavedStateDecodeUtils.getList(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val longArray get() =
        SavedStateDecodeUtils.getLongArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val stringArray get() =
        SavedStateDecodeUtils.getStringArray(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private val stringList get() =
        SavedStateDecodeUtils.getStringList(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeBoolean(): Boolean =
        SavedStateDecodeUtils.getBoolean(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    /**
     * Stored as an int and narrowed to its low 8 bits, so a stored 300 comes back as 44.
     */
    override fun decodeByte(): Byte =
        SavedStateDecodeUtils.getInt(SavedStateDecodeUtils.getStateMap(bundle), currentKey).toByte()

    override fun decodeChar(): Char =
        SavedStateDecodeUtils.getChar(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeDouble(): Double =
        SavedStateDecodeUtils.getDouble(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    /**
     * The stored int is returned as the enum's element index.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int =
        SavedStateDecodeUtils.getInt(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeFloat(): Float =
        SavedStateDecodeUtils.getFloat(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeInt(): Int =
        SavedStateDecodeUtils.getInt(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeLong(): Long =
        SavedStateDecodeUtils.getLong(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    override fun decodeShort(): Short =
        SavedStateDecodeUtils.getInt(SavedStateDecodeUtils.getStateMap(bundle), currentKey).toShort()

    override fun decodeString(): String =
        SavedStateDecodeUtils.getString(SavedStateDecodeUtils.getStateMap(bundle), currentKey)

    private fun hasKeyInBundle(
        decoder: BundleDecoder,
        descriptor: SerialDescriptor,
        index: Int,
    ): Boolean {
        val elementName = descriptor.getElementName(index)
        return SavedStateDecodeUtils.contains(
            SavedStateDecodeUtils.getStateMap(decoder.bundle),
            elementName,
        )
    }

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        // Lists and maps have no fixed element count, so the bundle's entry count is used; kotlinx
        // names list and map elements by their index as a string, so keys "0", "1" and so on are
        // read.
        val elementCount =
            if (descriptor.kind == StructureKind.LIST || descriptor.kind == StructureKind.MAP) {
                SavedStateDecodeUtils.getSize(SavedStateDecodeUtils.getStateMap(bundle))
            } else {
                descriptor.elementsCount
            }

        // Skip optional elements that are absent from the bundle.
        while (
            currentIndex < elementCount &&
                isElementOptionalAt(descriptor, currentIndex) &&
                !hasKeyInBundle(this, descriptor, currentIndex)
        ) {
            currentIndex++
        }

        // Postfix increment returns the index before it moves on. With required a, optional absent
        // b, then c, calls return 0 (key a), then 2 (key c), then -1 to end decoding.
        return if (currentIndex < elementCount) {
            currentKey = descriptor.getElementName(currentIndex)
            currentIndex++
        } else {
            -1
        }
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // If currentKey is "", this is a root-level object and the
        // currently-decoding bundle is the active one.
        return if (currentKey == "") {
            this
        } else {
            BundleDecoder(
                SavedStateDecodeUtils.getBundle(SavedStateDecodeUtils.getStateMap(bundle), currentKey),
                configuration,
            )
        }
    }

    /**
     * A null from decodeTypedValue routes decoding through AbstractDecoder's default, which calls
     * back into this decoder's element and primitive methods.
     */
    override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T {
        @Suppress("UNCHECKED_CAST") return decodeTypedValue(deserializer) as T?
            ?: super.decodeSerializableValue(deserializer)
    }

    companion object {
        private fun isElementOptionalAt(descriptor: SerialDescriptor, index: Int): Boolean {
            return descriptor.isElementOptional(index)
        }
    }
}
