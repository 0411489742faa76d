/*
 * Builds an android Bundle from key/value pairs by picking a typed put call from each value's
 * runtime class. The when branches are tried in order and the first match wins, so subtypes must
 * come before their supertypes: Bundle before Parcelable, arrays before Serializable. A value that
 * matches no branch raises IllegalArgumentException naming its class and key. Pairs are written in
 * order, so a repeated key keeps its last value.
 */
package unnamed

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

fun createBundle(vararg params: Pair<String, Any?>): Bundle {
    // The pair count is only an initial capacity hint.
    val bundle = Bundle(params.size)
    params.forEach { (k, v) ->
        when (v) {
            // A null value is still stored under its key, through the String setter.
            null -> bundle.putString(k, null)
            is Boolean -> bundle.putBoolean(k, v)
            is Byte -> bundle.putByte(k, v)
            is Char -> bundle.putChar(k, v)
            is Double -> bundle.putDouble(k, v)
            is Float -> bundle.putFloat(k, v)
            is Int -> bundle.putInt(k, v)
            is Long -> bundle.putLong(k, v)
            is Short -> bundle.putShort(k, v)
            is Bundle -> bundle.putBundle(k, v)
            is CharSequence -> bundle.putCharSequence(k, v)
            is Parcelable -> bundle.putParcelable(k, v)
            is BooleanArray -> bundle.putBooleanArray(k, v)
            is ByteArray -> bundle.putByteArray(k, v)
            is CharArray -> bundle.putCharArray(k, v)
            is DoubleArray -> bundle.putDoubleArray(k, v)
            is FloatArray -> bundle.putFloatArray(k, v)
            is IntArray -> bundle.putIntArray(k, v)
            is LongArray -> bundle.putLongArray(k, v)
            is ShortArray -> bundle.putShortArray(k, v)
            is Array<*> -> {
                // This is the array's declared element type, not the type of its contents:
                // arrayOf<Any>("a") has component Object, fails every check below and throws.
                val componentType = v::class.java.componentType
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType!!) -> {
                        bundle.putParcelableArray(k, v as Array<Parcelable>)
                    }
                    // String is tested before CharSequence so that string arrays keep the
                    // String-array form.
                    String::class.java.isAssignableFrom(componentType) -> {
                        bundle.putStringArray(k, v as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        bundle.putCharSequenceArray(k, v as Array<CharSequence>)
                    }
                    // Checked last because String and other element types may also be
                    // Serializable; the whole array is stored as one Serializable value.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        bundle.putSerializable(k, v as Serializable)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$k\"",
                        )
                    }
                }
            }
            is Serializable -> bundle.putSerializable(k, v)
            is IBinder -> bundle.putBinder(k, v)
            is Size -> bundle.putSize(k, v)
            is SizeF -> bundle.putSizeF(k, v)
            else -> {
                val valueType = v::class.java.canonicalName
                throw IllegalArgumentException(
                    "Illegal value type $valueType for key \"$k\"",
                )
            }
        }
    }
    return bundle
}
