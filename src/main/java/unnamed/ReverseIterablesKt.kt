/*
 * Exposes a serial descriptor's element descriptors or element names as iterables walked from
 * index 0 upward; each iterator call builds a fresh iterator, so the same iterable can be
 * traversed repeatedly.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(ExperimentalSerializationApi::class)
public fun SerialDescriptor.reversedItems(): Iterable<SerialDescriptor> =
  object : Iterable<SerialDescriptor> {
    override fun iterator(): Iterator<SerialDescriptor> = ReversedItemIterator(this@reversedItems)
  }

@OptIn(ExperimentalSerializationApi::class)
public fun SerialDescriptor.reversedStrings(): Iterable<String> =
  object : Iterable<String> {
    override fun iterator(): Iterator<String> = ReversedStringIterator(this@reversedStrings)
  }
