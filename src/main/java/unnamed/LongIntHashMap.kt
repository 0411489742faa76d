/*
 * Implements a mutable open-addressing map from Long keys to Int values, stored in the inherited
 * metadata, keys and values arrays. Each slot has one control byte, packed eight to a Long word:
 * 0x80 is empty, 0xFE is deleted, 0xFF is the end sentinel, and 0x00–0x7F is a full slot holding
 * seven hash bits. put goes through findIndex, which tests eight bytes at a time with bit tricks.
 * When the key is missing, findIndex claims a slot from findFirstEmpty, calling resizeOrRehash
 * first once growthLeft runs out. Leading control bytes are copied after the sentinel so that
 * group reads near the end wrap around.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE")

package unnamed

import androidx.collection.EmptyGroup
import androidx.collection.LongIntMap
import androidx.collection.internal.throwIllegalArgumentException
import androidx.collection.loadedCapacity
import androidx.collection.nextCapacity
import androidx.collection.normalizeCapacity
import androidx.collection.unloadedCapacity

class LongIntHashMap(
    initialCapacity: Int = 6,
) : LongIntMap() {

    /**
     * Counts the empty slots that insertions may still claim before a rehash or resize; reusing a
     * deleted slot does not lower it.
     */
    var growthLeft = 0

    init {
        if (initialCapacity < 0) {
            throwIllegalArgumentException("Capacity must be a positive value.")
        }
        allocate(unloadedCapacity(initialCapacity))
    }

    fun put(key: Long, value: Int) {
        val index = findIndex(key)
        // findIndex returns an existing key's slot, or the inverse (a negative number) of a newly
        // claimed slot. Either way the key and value are written there, so a repeated key
        // overwrites its value.
        val i = if (index >= 0) index else index.inv()
        super.keys[i] = key
        super.values[i] = value
    }

    fun resizeOrRehash() {
        // With capacity 15, size 11 gives 352 <= 375 and rehashes in place, while size 12 gives
        // 384 > 375 and grows. Unsigned math keeps the products from overflowing.
        if (capacity > 8 && size.toULong() * 32u <= capacity.toULong() * 25u) {
            rehashInPlace()
        } else {
            resize(nextCapacity(capacity))
        }
    }

    fun rehashInPlace() {
        val control = super.metadata
        val keys = super.keys
        val values = super.values
        val groups = (capacity + 7) shr 3

        // Marks full slots as deleted and every other slot as empty
        for (i in 0 until groups) {
            // Keeps only each byte's high bit, so a full byte becomes 0x00 and any other byte
            // becomes 0x80. Then ~0x00+0 = 0xFF masks to 0xFE, and ~0x80+1 = 0x80, with no carry
            // between bytes.
            val ctrl = control[i] and -0x7f7f7f7f7f7f7f80L
            control[i] = -0x0101010101010102L and (ctrl.inv() + (ctrl ushr 7))
        }
        // The top byte of the next-to-last word is slot capacity, for example slot 15 in word 1
        // when capacity is 15; it is set back to the 0xFF sentinel, and word 0 is recopied into
        // the last word.
        control[control.lastIndex - 1] = control[control.lastIndex - 1] and (-0x01L ushr 8) or (-0x0100000000000000L)
        control[control.lastIndex] = control[0]

        var i = 0
        val cap = capacity
        while (i != cap) {
            val checkedGroup = i ushr 3
            val shift = (i and 7) shl 3
            val slot = (control[checkedGroup] shr shift) and 0xFFL
            if (slot == 128L || slot != 254L) {
                i++
                continue
            }

            // Spreads the key's hash: the low 7 bits tag the slot, the rest pick the start group
            val hash = keys[i].hashCode() * -862048943
            val hashCode = hash xor (hash shl 16)
            val hash1 = hashCode ushr 7
            val firstEmpty = findFirstEmpty(hash1)
            val probeStart = hash1 and cap
            // Equal group distances from the probe start mean the current slot is reached in the
            // same probe step as the target, so the entry stays where it is.
            if (((firstEmpty - probeStart) and cap) / 8 == ((i - probeStart) and cap) / 8) {
                // Already in its probe group: only restore the tag
                control[checkedGroup] = ((hashCode and 0x7f).toLong() shl shift) or
                    ((0xFFL shl shift).inv() and control[checkedGroup])

                control[control.lastIndex] = (control[0] and (-0x01L ushr 8)) or Long.MIN_VALUE
                i++
                continue
            }

            val emptyGroup = firstEmpty ushr 3
            val emptyWord = control[emptyGroup]
            val emptyShift = (firstEmpty and 7) shl 3
            // 0x80 means the target slot is free: the entry moves there and its old slot becomes
            // empty.
            if (((emptyWord shr emptyShift) and 0xFFL) == 128L) {
                control[emptyGroup] = ((hashCode and 0x7f).toLong() shl emptyShift) or
                    (emptyWord and (0xFFL shl emptyShift).inv())
                control[checkedGroup] = (control[checkedGroup] and (0xFFL shl shift).inv()) or (128L shl shift)
                keys[firstEmpty] = keys[i]
                keys[i] = 0L
                values[firstEmpty] = values[i]
                values[i] = 0
            } else {
                control[emptyGroup] = ((hashCode and 0x7f).toLong() shl emptyShift) or
                    (emptyWord and (0xFFL shl emptyShift).inv())
                val tempKey = keys[firstEmpty]
                keys[firstEmpty] = keys[i]
                keys[i] = tempKey
                val tempValue = values[firstEmpty]
                values[firstEmpty] = values[i]
                values[i] = tempValue
                // The swapped-in entry has to be placed as well
                i--
            }
            control[control.lastIndex] = (control[0] and (-0x01L ushr 8)) or Long.MIN_VALUE
            i++
        }

        updateGrowthLeft()
    }

    /**
     * Returns the first empty or deleted slot along the probe sequence; each step jumps 8, then
     * 16, then 24 slots further, wrapping by masking with the capacity.
     */
    fun findFirstEmpty(hash: Int): Int {
        val cap = capacity
        var probeResult_index = hash and cap
        var probeResult_offset = 0
        while (true) {
            val control = super.metadata
            val group = probeResult_index shr 3
            val shift = (probeResult_index and 7) shl 3
            val low = control[group] ushr shift
            // Reads 8 control bytes starting at the probe index, across the word boundary
            val probeResult_group = ((control[group + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or low
            // Flags bytes whose high bit is set and low bit is clear, which matches 0x80 and 0xFE
            // but not 0xFF or full bytes.
            val probeResult_result = probeResult_group and (probeResult_group.inv() shl 7) and -0x7f7f7f7f7f7f7f80L
            if (probeResult_result != 0L) {
                // Trailing zeros divided by 8 give the byte offset; a lowest flag at bit 23 means
                // probe index plus 2.
                return (probeResult_index + (probeResult_result.countTrailingZeroBits() shr 3)) and cap
            }

            probeResult_offset += 8
            probeResult_index = (probeResult_index + probeResult_offset) and cap
        }
    }

    fun findIndex(key: Long): Int {
        val hash = key.hashCode() * -862048943
        val hashCode = hash xor (hash shl 16)
        val hash1 = hashCode ushr 7
        val hash2 = hashCode and 0x7f
        val cap = capacity
        var probeResult_index = hash1 and cap
        var probeResult_offset = 0
        while (true) {
            val control = super.metadata
            val group = probeResult_index shr 3
            val shift = (probeResult_index and 7) shl 3
            val low = control[group] ushr shift
            // When shift is 0, shl (64 - shift) shifts by 0 rather than 64, so the mask, which is
            // all ones only for a nonzero shift, drops the next word.
            val probeResult_group = ((control[group + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or low
            val tag = hash2.toLong()
            // XOR with the tag repeated in every byte zeroes the bytes equal to the tag, and the
            // next expression flags zero bytes. It can flag extra bytes, which is why each
            // candidate key is compared.
            val probeResult_group_1 = probeResult_group xor (tag * 0x0101010101010101L)
            var probeResult_result = probeResult_group_1.inv() and (probeResult_group_1 - 0x0101010101010101L) and
                -0x7f7f7f7f7f7f7f80L
            while (probeResult_result != 0L) {
                val i = ((probeResult_result.countTrailingZeroBits() shr 3) + probeResult_index) and cap
                if (super.keys[i] == key) {
                    return i
                }
                probeResult_result = probeResult_result and (probeResult_result - 1)
            }

            // The group has an empty slot: the key is absent, so insert it
            if (((probeResult_group.inv() shl 6) and probeResult_group and -0x7f7f7f7f7f7f7f80L) != 0L) {
                var index = findFirstEmpty(hash1)
                // Grows or rehashes only when growthLeft is 0 and the slot found is not a deleted
                // one, because reusing a deleted slot costs nothing. The arrays then change, so
                // the slot is searched for again.
                if (growthLeft == 0 &&
                    ((super.metadata[index shr 3] shr ((index and 7) shl 3)) and 0xFFL) != 254L
                ) {
                    resizeOrRehash()
                    index = findFirstEmpty(hash1)
                }
                super._size += 1
                val left = growthLeft
                val newControl = super.metadata
                val indexGroup = index shr 3
                val word = newControl[indexGroup]
                val indexShift = (index and 7) shl 3
                growthLeft = left - (if (((word shr indexShift) and 0xFFL) == 128L) 1 else 0)
                val newCapacity = capacity
                val newWord = ((0xFFL shl indexShift).inv() and word) or (tag shl indexShift)
                newControl[indexGroup] = newWord
                // For slots below 7, mirrors the word into the cloned area; with capacity 15,
                // index 2 gives ((2-7) and 15) + 7 = 18, which is word 2. Later slots rewrite
                // their own word.
                newControl[(((index - 7) and newCapacity) + (newCapacity and 7)) shr 3] = newWord
                return index.inv()
            }

            probeResult_offset += 8
            probeResult_index = (probeResult_index + probeResult_offset) and cap
        }
    }

    fun updateGrowthLeft() {
        growthLeft = loadedCapacity(capacity) - size
    }

    fun initControl(slots: Int) {
        super.metadata = if (slots == 0) {
            EmptyGroup
        } else {
            // Rounds slots plus 15 down to a multiple of 8, leaving room for the sentinel and the
            // cloned bytes: 7 slots take 2 words and 15 slots take 3.
            val words = ((slots + 15) and -8) shr 3
            val v = LongArray(words)
            v.fill((-0x7f7f7f7f7f7f7f80))
            v
        }

        // Marks the sentinel slot after the last one
        val index = slots ushr 3
        val shift = (slots and 7) shl 3
        val mask = 0xFFL shl shift
        val ctrl = super.metadata[index]
        super.metadata[index] = (ctrl and mask.inv()) or mask
        updateGrowthLeft()
    }

    fun allocate(slots: Int) {
        super._capacity = if (slots > 0) {
            maxOf(7, normalizeCapacity(slots))
        } else {
            0
        }
        initControl(capacity)
        super.keys = LongArray(capacity)
        super.values = IntArray(capacity)
    }

    fun resize(newCapacity: Int) {
        val oldControl = super.metadata
        val oldKeys = super.keys
        val oldValues = super.values
        val oldCapacity = capacity
        // allocate also recomputes growthLeft from the unchanged size, so the reinsertion below
        // leaves it alone.
        allocate(newCapacity)

        val control = super.metadata
        val keys = super.keys
        val values = super.values
        val cap = capacity

        for (i in 0 until oldCapacity) {
            val checkedGroup = i ushr 3
            // A byte below 0x80 is a full slot; empty, deleted and sentinel bytes are skipped.
            if (((oldControl[checkedGroup] shr ((i and 7) shl 3)) and 0xFFL) < 128L) {
                val key = oldKeys[i]
                val hash = key.hashCode() * -862048943
                val hashCode = hash xor (hash shl 16)
                // The new table has no deleted slots, so the slot returned is empty and no key
                // comparison is needed.
                val index = findFirstEmpty(hashCode ushr 7)
                val idx = index ushr 3
                val sh = (index and 7) shl 3
                val word = (control[idx] and (0xFFL shl sh).inv()) or ((hashCode and 0x7f).toLong() shl sh)
                control[idx] = word
                control[(((index - 7) and cap) + (cap and 7)) ushr 3] = word
                keys[index] = key
                values[index] = oldValues[i]
            }
        }
    }

}
