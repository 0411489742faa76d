@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.collection.EmptyGroup
import androidx.collection.internal.EMPTY_OBJECTS

/**
 * Base class of an open-addressing hash set whose metadata is probed in groups
 * of eight one-byte slots.
 */
@Suppress("NOTHING_TO_INLINE", "PrivatePropertyName")
internal sealed class ScatterSetBase {

  /**
   * The number of elements in the set.
   */
  @JvmField
  var size = 0

  /**
   * The capacity of the table, also used as the mask when probing.
   */
  @JvmField
  var mask = 0

  /**
   * The array holding the keys.
   */
  @JvmField
  var keys: Array<Any?> = EMPTY_OBJECTS

  /**
   * The metadata for every key.
   */
  @JvmField
  var metadata: LongArray = EmptyGroup

  /**
   * Wraps this [ScatterSetBase] in a [Set].
   */
  fun asSet(): Set<Any?> = ReadOnlyIndexSet(this)

  /**
   * Returns the number of elements in this set.
   */
  @Suppress("GetterSetterNames")
  fun getSize(): Int = size

  /**
   * Returns the total storage capacity of this set.
   */
  @Suppress("unused")
  fun getCapacity(): Int = mask

  /**
   * Returns `true` if this set contains no elements.
   */
  fun isEmpty(): Boolean = size == 0

  /**
   * Returns `true` if this set contains at least one element.
   */
  fun isNotEmpty(): Boolean = size != 0

  /**
   * Returns `true` if and only if this set has the same size as the specified
   * [other] [ScatterSetBase] and if all the elements of this set can be found
   * in the specified set
   *
   * @param other the other set to check against this set
   * @return `true` if the specified [other] set contains all of the elements
   * of this set
   */
  override fun equals(other: Any?): Boolean {
    // Equal sizes plus every element of this set being in other is enough, because a set holds no
    // duplicates.
    if (other === this) return true
    if (other !is ScatterSetBase) return false
    if (other.getSize() != getSize()) return false

    val elements = keys
    val metadata = metadata
    // The final long is never scanned here; it exists so contains can read eight bytes past any
    // offset.
    val lastIndex = metadata.size - 2
    for (i in 0..lastIndex) {
      var slot = metadata[i]
      // Skip groups in which every slot is empty or deleted
      if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
        // The last group holds only 7 usable slots
        val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
        for (j in 0 until bitCount) {
          // A slot byte below 0x80 marks a stored element
          if ((slot and 0xFFL) < 0x80L && !other.contains(elements[(i shl 3) + j])) return false
          slot = slot shr 8
        }
        // Only the last group has seven slots, so this returns after the final group.
        if (bitCount != 8) return true
      }
    }

    return true
  }

  /**
   * Returns whether [element] is present in this [ScatterSetBase].
   *
   * @return `true` if [element] was found, `false` otherwise
   */
  fun contains(element: Any?): Boolean {
    // Spreads the hashCode bits so the bits above the low seven, which choose the probe start,
    // depend on the whole code.
    val hash0 = element.hashCode() * -862048943
    val hash = hash0 xor (hash0 shl 16)
    // The low 7 bits are kept in the metadata, the rest choose where probing starts
    val hash2Lower = hash and 0x7F
    val m = mask
    // Example: hash 0x1234 keeps 0x34 as its metadata byte and starts probing at 0x24 and m.
    var probeOffset = (hash ushr 7) and m
    var probeIndex = 0

    while (true) {
      // Reads the 8 metadata bytes starting at probeOffset, which may span two longs
      val groupIndex = probeOffset shr 3
      val shift = (probeOffset and 7) shl 3
      val low = metadata[groupIndex] ushr shift
      // Kotlin masks shift counts to six bits, so shl 64 would act as shl 0; the sign mask zeroes
      // the second long when shift is 0.
      val group = ((metadata[groupIndex + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or low
      // Bytes equal to hash2Lower end up with their high bit set
      val matches = (hash2Lower * 0x0101010101010101L) xor group
      // Each candidate is confirmed against keys, so a spurious match bit only costs one
      // comparison.
      var bits = matches.inv() and (matches - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
      while (bits != 0L) {
        // Wraps past the end of the table back to slot 0.
        val index = ((bits.countTrailingZeroBits() shr 3) + probeOffset) and m
        if (keys[index] == element) return true
        bits = bits and (bits - 1L)
      }
      // An empty slot in the group ends the search
      if ((group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) return false
      probeIndex += 8
      // Steps grow by 8 each round, so offsets advance by 8, 16, 24 and so on, from the start.
      probeOffset = (probeOffset + probeIndex) and m
    }
  }

  /**
   * Joins the elements of this set into a string, stopping after [limit] elements
   * when [limit] is not negative.
   */
  fun joinToString(
    separator: CharSequence = ", ",
    prefix: CharSequence = "",
    postfix: CharSequence = "",
    limit: Int = -1,
    truncated: CharSequence = "...",
    transform: ((Any?) -> CharSequence)? = null,
  ): String {
    val builder = StringBuilder()
    builder.append(prefix)
    val elements = keys
    val metadata = metadata
    val lastIndex = metadata.size - 2
    var index = 0
    for (i in 0..lastIndex) {
      var slot = metadata[i]
      if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
        val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
        for (j in 0 until bitCount) {
          if ((slot and 0xFFL) < 0x80L) {
            val element = elements[(i shl 3) + j]
            // The check comes before appending, so limit 2 over three elements gives "a, b..." and
            // the postfix is not added.
            if (index == limit) {
              builder.append(truncated)
              return builder.toString()
            }
            if (index != 0) {
              builder.append(separator)
            }
            if (transform == null) {
              builder.append(element)
            } else {
              builder.append(transform(element))
            }
            index++
          }
          slot = slot shr 8
        }
        if (bitCount != 8) break
      }
    }
    builder.append(postfix)
    return builder.toString()
  }

  override fun hashCode(): Int {
    var hash = size
    val elements = keys
    val metadata = metadata
    val lastIndex = metadata.size - 2
    for (i in 0..lastIndex) {
      var slot = metadata[i]
      if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
        val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
        for (j in 0 until bitCount) {
          if ((slot and 0xFFL) < 0x80L) {
            val element = elements[(i shl 3) + j]
            // An element equal to this set is left out, so a set that holds itself does not
            // recurse.
            if (element != this) {
              hash += element.hashCode()
            }
          }
          slot = slot shr 8
        }
        if (bitCount != 8) return hash
      }
    }
    return hash
  }

  override fun toString(): String =
    joinToString(prefix = "[", postfix = "]") { element ->
      if (element === this) "(this)" else element.toString()
    }
}
