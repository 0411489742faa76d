package unnamed

// Multiplier used to scatter key hash codes
private const val HashMultiplier = -862048943

// 0x0101010101010101: the lowest bit of every byte
private const val LowBitsPerByte = 0x0101010101010101L

// 0x8080808080808080: the highest bit of every byte
private const val HighBitsPerByte = -0x7f7f7f7f7f7f7f80L

sealed class ProbingHashMap<K, V> {
  /**
   * Returns the number of key/value pairs in the map.
   */
  var size = 0
    internal set

  /**
   * Returns true if the map's size is 0.
   *
   * @see size
   */
  val isEmpty: Boolean
    inline get() = size == 0

  /**
   * Returns true if the map's size is > 0
   *
   * @see size
   */
  val isNotEmpty: Boolean
    inline get() = size != 0

  @JvmField
  internal var keys: Array<Any?> = EmptyArrays.objects

  @JvmField
  internal var values: Array<Any?> = keys

  // Masks probe positions into the slot table
  var mask = 0
    internal set

  // One metadata byte per slot, eight slots packed into each long
  @JvmField
  internal var metadata: LongArray = MapMetadata.emptyGroup

  /**
   * Returns true if the map contains the specified [key].
   *
   * @see containsValue
   */
  public operator fun contains(key: K): Boolean = containsKey(key)

  /**
   * Returns true if the map contains the specified [key].
   *
   * @see contains
   */
  fun containsKey(key: K): Boolean {
    val hash0 = key.hashCode() * HashMultiplier
    val hash = hash0 xor (hash0 shl 16)
    val hash2 = hash and 0x7f
    val mask = mask

    var probeOffset = (hash ushr 7) and mask
    var probeIndex = 0

    while (true) {
      val metadata = metadata
      val slotIndex = probeOffset shr 3
      val bitOffset = (probeOffset and 7) shl 3
      // The eight metadata bytes starting at probeOffset
      val group = (metadata[slotIndex] ushr bitOffset) or
        ((metadata[slotIndex + 1] shl (64 - bitOffset)) and (-bitOffset.toLong() shr 63))
      val diff = hash2 * LowBitsPerByte xor group
      var matches = diff.inv() and (diff - LowBitsPerByte) and HighBitsPerByte

      while (matches != 0L) {
        val index = ((matches.countTrailingZeroBits() shr 3) + probeOffset) and mask
        if (keys[index] == key) {
          return true
        }
        matches = matches and (matches - 1L)
      }

      // we found an empty slot, which means we're done
      if ((group and (group.inv() shl 6) and HighBitsPerByte) != 0L) {
        return false
      }

      probeIndex += 8
      probeOffset = (probeOffset + probeIndex) and mask
    }
  }

  /**
   * Returns true if the map contains any key that maps to the specified
   * [value].
   *
   * @see containsKey
   */
  fun containsValue(value: V): Boolean {
    val values = values
    val metadata = metadata
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
      var i = 0
      while (true) {
        var slot = metadata[i]
        // skip groups without any full slot
        if (((slot.inv() shl 7) and slot and HighBitsPerByte) != HighBitsPerByte) {
          val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
          for (j in 0 until slotCount) {
            if ((slot and 0xffL) < 0x80L && value == values[(i shl 3) + j]) {
              return true
            }
            slot = slot shr 8
          }
          if (slotCount != 8) {
            return false
          }
        }
        if (i == lastIndex) {
          return false
        }
        i++
      }
    }
    return false
  }

  /**
   * Retrieves the value corresponding to [key]. If no such [key] exists,
   * this function will return null
   *
   * @see containsKey
   */
  @Suppress("UNCHECKED_CAST")
  operator fun get(key: K): V? {
    val hash0 = key.hashCode() * HashMultiplier
    val hash = hash0 xor (hash0 shl 16)
    val hash2 = hash and 0x7f
    val mask = mask

    var probeOffset = (hash ushr 7) and mask
    var probeIndex = 0

    while (true) {
      val metadata = metadata
      val slotIndex = probeOffset shr 3
      val bitOffset = (probeOffset and 7) shl 3
      // The eight metadata bytes starting at probeOffset
      val group = (metadata[slotIndex] ushr bitOffset) or
        ((metadata[slotIndex + 1] shl (64 - bitOffset)) and (-bitOffset.toLong() shr 63))
      val diff = hash2 * LowBitsPerByte xor group
      var matches = diff.inv() and (diff - LowBitsPerByte) and HighBitsPerByte

      while (matches != 0L) {
        val index = ((matches.countTrailingZeroBits() shr 3) + probeOffset) and mask
        if (keys[index] == key) {
          return values[index] as V?
        }
        matches = matches and (matches - 1L)
      }

      // we found an empty slot, which means we're done
      if ((group and (group.inv() shl 6) and HighBitsPerByte) != 0L) {
        return null
      }

      probeIndex += 8
      probeOffset = (probeOffset + probeIndex) and mask
    }
  }

  /**
   * Returns a [Map] facade around this map.
   */
  fun asMap(): Map<K, V> = MapView(this)

  /**
   * Compares this map with the given [other] instance, and returns true
   * if the two maps contain the same key/value mappings. A key mapped to
   * `null` only matches a key that is present in [other] and mapped to `null`.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProbingHashMap<*, *>) return false
    @Suppress("UNCHECKED_CAST") val source = other as ProbingHashMap<Any?, Any?>
    if (source.size != size) return false

    val keys = keys
    val values = values
    val metadata = metadata
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
      var i = 0
      while (true) {
        var slot = metadata[i]
        if (((slot.inv() shl 7) and slot and HighBitsPerByte) != HighBitsPerByte) {
          val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
          for (j in 0 until slotCount) {
            if ((slot and 0xffL) < 0x80L) {
              val offsetInSlot = (i shl 3) + j
              val key = keys[offsetInSlot]
              val value = values[offsetInSlot]
              if (value == null) {
                // get(k) also returns null for absent keys, so check presence
                if (source[key] != null || !source.containsKey(key)) {
                  return false
                }
              } else if (value != source[key]) {
                return false
              }
            }
            slot = slot shr 8
          }
          if (slotCount != 8) {
            return true
          }
        }
        if (i == lastIndex) {
          return true
        }
        i++
      }
    }
    return true
  }

  /**
   * Returns the sum of `key.hashCode() xor value.hashCode()` over all
   * entries, with null counting as 0.
   */
  override fun hashCode(): Int {
    val keys = keys
    val values = values
    val metadata = metadata
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
      var i = 0
      var hashCode = 0
      while (true) {
        var slot = metadata[i]
        if (((slot.inv() shl 7) and slot and HighBitsPerByte) != HighBitsPerByte) {
          val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
          for (j in 0 until slotCount) {
            if ((slot and 0xffL) < 0x80L) {
              val offsetInSlot = (i shl 3) + j
              hashCode += keys[offsetInSlot].hashCode() xor values[offsetInSlot].hashCode()
            }
            slot = slot shr 8
          }
          if (slotCount != 8) {
            return hashCode
          }
        }
        if (i == lastIndex) {
          return hashCode
        }
        i++
      }
    }
    return 0
  }

  /**
   * Returns a String representation of the map utilizing the objects'
   * toString() method and grouping them by '{}' and separating them by `,`.
   */
  override fun toString(): String {
    if (isEmpty) return "{}"

    val builder = StringBuilder()
    builder.append('{')
    val keys = keys
    val values = values
    val metadata = metadata
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
      var i = 0
      var scanned = 0
      while (true) {
        var slot = metadata[i]
        if (((slot.inv() shl 7) and slot and HighBitsPerByte) != HighBitsPerByte) {
          val slotCount = 8 - ((i - lastIndex).inv() ushr 31)
          for (j in 0 until slotCount) {
            if ((slot and 0xffL) < 0x80L) {
              val offsetInSlot = (i shl 3) + j
              var key = keys[offsetInSlot]
              var value = values[offsetInSlot]
              if (key === this) key = "(this)"
              builder.append(key)
              builder.append("=")
              if (value === this) value = "(this)"
              builder.append(value)
              scanned++
              if (scanned < size) {
                builder.append(',')
                builder.append(' ')
              }
            }
            slot = slot shr 8
          }
          if (slotCount != 8) {
            break
          }
        }
        if (i == lastIndex) {
          break
        }
        i++
      }
    }
    return builder.append('}').toString()
  }
}
