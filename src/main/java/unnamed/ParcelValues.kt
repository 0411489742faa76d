/*
 * Decodes one value from a BundleDecoder by comparing the strategy's descriptor against known type
 * keys and handing off to the matching reader. Descriptors matching no key give null.
 */
package unnamed

import java.util.Arrays
import kotlin.jvm.java
import kotlin.reflect.KClass

/**
 * Branches are checked top to bottom and the first equal descriptor wins.
 */
fun BundleDecoder.readValue(strategy: DecodingStrategy<*>): Any? = when (strategy.descriptor) {
    TypeKeys.stringType() -> StringReader.read(this)
    TypeKeys.intType() -> IntReader.read(this)
    TypeKeys.longType() -> LongReader.read(this)
    TypeKeys.binderType() -> BinderReader.read(this)

    // CharSequence arrays
    TypeKeys.charSequenceArrayType(), TypeKeys.nullableCharSequenceArrayType() -> CharSequenceArrayReader.read(this)

    // Byte arrays
    TypeKeys.byteArrayType(), TypeKeys.nullableByteArrayType() -> ByteArrayReader.read(this)

    // Parcelable arrays
    TypeKeys.parcelableArrayWithClassType() -> {
        // The reader's array has a general element type, so it is copied below into an array of
        // the requested class to let callers cast it.
        val array = ParcelableArrayReader.read(this)
        @Suppress("UNCHECKED_CAST")
        val arrayType = strategy.resolveKClass().java as Class<out Array<Any>>
        Arrays.copyOf(array, array.size, arrayType)
    }

    TypeKeys.parcelableArrayType() -> ParcelableArrayReader.read(this)

    // Parcelable lists and Serializable objects
    TypeKeys.parcelableListType(), TypeKeys.nullableParcelableListType() -> ParcelableListReader.read(this)
    TypeKeys.serializableType() -> SerializableReader.read(this)
    TypeKeys.nullableSerializableType() -> SerializableReader.read(this)
    TypeKeys.serializableObjectType() -> SerializableReader.read(this)
    else -> null
}

/**
 * Takes the runtime class of the contextual value for ContextKeys; the !! throws when that value
 * is null.
 */
private fun DecodingStrategy<*>.resolveKClass(): KClass<*> =
    contextual(ContextKeys)!!::class
