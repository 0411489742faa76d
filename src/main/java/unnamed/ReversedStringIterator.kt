/*
 * Iterates a serial descriptor's element names from first to last by counting the remaining
 * elements down to zero.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

internal class ReversedStringIterator
@OptIn(ExperimentalSerializationApi::class)
constructor(private val descriptor: SerialDescriptor) : Iterator<String> {

  @OptIn(ExperimentalSerializationApi::class) private var position = descriptor.elementsCount

  @OptIn(ExperimentalSerializationApi::class)
  override fun next(): String {
    // The postfix decrement uses the old count, so two names give position 2 then 1 and indices 0
    // then 1.
    return descriptor.getElementName(descriptor.elementsCount - position--)
  }

  override fun hasNext(): Boolean = position > 0
}
