/*
 * Factories for androidx IntObjectMap values. The empty variants all return one shared
 * zero-capacity map cast to the requested value type. The mutable ones build a fresh
 * MutableIntObjectMap on each call.
 */
package unnamed

import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap

// Shared empty map handed out by emptyIntObjectMap() and intObjectMapOf().
val EMPTY: MutableIntObjectMap<Any?> = MutableIntObjectMap(0)

fun <V> emptyIntObjectMap(): IntObjectMap<V> {
    // The unchecked cast is harmless only while EMPTY stays empty, since it holds no values of any
    // type.
    @Suppress("UNCHECKED_CAST")
    return EMPTY as IntObjectMap<V>
}

fun <V> intObjectMapOf(): IntObjectMap<V> {
    return emptyIntObjectMap();
}

fun <V> mutableIntObjectMapOf(): MutableIntObjectMap<V> = MutableIntObjectMap()

fun <V> intObjectMapOfThree(
    key1: Int, value1: V,
    key2: Int, value2: V,
    key3: Int, value3: V
): MutableIntObjectMap<V> {
    val map = mutableIntObjectMapOf<V>()
    // Keys are set in order, so a repeated key keeps the later value; keys 1, 1, 2 give two
    // entries, with 1 mapped to value2.
    map.set(key1, value1)
    map.set(key2, value2)
    map.set(key3, value3)
    return map
}
