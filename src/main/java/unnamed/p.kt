/*
 * Provides an abstract kotlinx.serialization decoder that acts as both Decoder and
 * CompositeDecoder, so beginStructure and decodeInline hand back the same instance and all reads
 * share its state. Every primitive read pulls one raw value from G and casts it to the requested
 * type. Element reads ignore the descriptor and index, so values are consumed strictly in the
 * order the deserializer asks for them.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

/**
 * Base decoder whose single-value reads all go through [G]; the element reads
 * of [CompositeDecoder] delegate to the matching single-value reads.
 */
@OptIn(ExperimentalSerializationApi::class)
abstract class p : Decoder, CompositeDecoder {

    /**
     * Subclasses must override this to supply the next value; otherwise every primitive read
     * throws a SerializationException naming the runtime class.
     */
    open fun G(): Any =
        throw SerializationException("${this::class} can't retrieve untyped values")

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = this

    override fun endStructure(descriptor: SerialDescriptor) {}

    /**
     * No conversion happens, so a mismatched raw value such as 5L read through decodeInt fails
     * with a ClassCastException, not a SerializationException.
     */
    override fun decodeBoolean(): Boolean = G() as Boolean

    override fun decodeByte(): Byte = G() as Byte

    override fun decodeShort(): Short = G() as Short

    override fun decodeInt(): Int = G() as Int

    override fun decodeLong(): Long = G() as Long

    override fun decodeFloat(): Float = G() as Float

    override fun decodeDouble(): Double = G() as Double

    override fun decodeChar(): Char = G() as Char

    override fun decodeString(): String = G() as String

    /**
     * Expects G to yield the enum's element index as an Int.
     */
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = G() as Int

    /**
     * Always reports a present value, so nullable properties take the non-null path and decodeNull
     * is reached only if a caller asks for it directly.
     */
    override fun decodeNotNullMark(): Boolean = true

    override fun decodeNull(): Nothing? = null

    /**
     * Descriptor and index are discarded; being final, these keep element reads tied to the
     * overridable single-value reads.
     */
    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBoolean()

    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        decodeByte()

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShort()

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeInt()

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeLong()

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloat()

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDouble()

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        decodeChar()

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeString()

    /**
     * By default previousValue is dropped and a fresh value is decoded; a subclass can override
     * this to merge with it.
     */
    open fun <T> F(
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T =
        decodeSerializableValue(deserializer)

    /**
     * Routing through F lets one override change how every nested serializable element is read.
     */
    override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T = F(deserializer, previousValue)

    override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    /**
     * The element descriptor is looked up, but the default decodeInline ignores it and returns
     * this same decoder.
     */
    override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder =
        decodeInline(descriptor.getElementDescriptor(index))
}
