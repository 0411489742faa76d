/*
 * Iterates a serial descriptor's element descriptors from first to last by counting the remaining
 * elements down to zero.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

internal class ReversedItemIterator @OptIn(ExperimentalSerializationApi::class)
constructor(private val descriptor: SerialDescriptor) : Iterator<SerialDescriptor> {

  @OptIn(ExperimentalSerializationApi::class)
  private var position = descriptor.elementsCount
  @OptIn(ExperimentalSerializationApi::class)
  override fun next(): SerialDescriptor {
    // The index is taken before the decrement: with three elements, position 3, 2, 1 gives indices
    // 0, 1, 2.
    return descriptor.getElementDescriptor(descriptor.elementsCount - position--)
  }

  override fun hasNext(): Boolean = position > 0
}
