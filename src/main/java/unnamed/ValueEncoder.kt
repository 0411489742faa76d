/*
 * Declares the writing side of a serialization format: one call per primitive, enums written as
 * their index, nulls, inline values, and nested structures opened through CompositeValueEncoder.
 */
package unnamed

interface ValueEncoder {
    fun encodeString(value: String)

    fun beginStructure(descriptor: TypeDescriptor): CompositeValueEncoder

    val module: EncodingModule

    fun encodeDouble(value: Double)

    fun encodeByte(value: Byte)

    fun encodeInline(descriptor: TypeDescriptor): ValueEncoder

    fun encodeEnum(descriptor: TypeDescriptor, index: Int)

    fun encodeLong(value: Long)

    // By default a collection is written like any other structure.
    fun beginCollection(descriptor: TypeDescriptor, collectionSize: Int): CompositeValueEncoder =
        beginStructure(descriptor)

    fun encodeNull()

    fun encodeShort(value: Short)

    fun encodeBoolean(value: Boolean)

    fun encodeFloat(value: Float)

    /**
     * Hands control to the serializer, which calls back into this encoder's methods to write the
     * value.
     */
    fun <T> encodeSerializableValue(serializer: ValueSerializer<T>, value: T) {
        serializer.serialize(this, value)
    }

    fun encodeChar(value: Char)

    // Nothing is written by default.
    fun encodeNotNullMark() {}

    fun encodeInt(value: Int)
}
