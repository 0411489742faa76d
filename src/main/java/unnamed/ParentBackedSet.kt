/*
 * Exposes a read-only string set whose membership, size, emptiness, equality, hash and text all
 * come from the wrapped parent, while subclasses supply the iterator.
 */
package unnamed

abstract class ParentBackedSet(val parent: NodeTable) : Set<String> {

  open fun parentSize() = parent.size

  override fun contains(element: String): Boolean = (parent.contains(element))

  override fun containsAll(elements: Collection<String>): Boolean {
    elements.forEach {
      if (!parent.contains(it)) return false
    }
    return true
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other::class.java) return false
    val that = other as ParentBackedSet

    if (parent != that.parent) return false

    return true
  }

  override fun hashCode(): Int {
    return parent.hashCode()
  }

  override fun isEmpty(): Boolean = parent.isEmpty()
  /**
   * Final, so every size read goes through parentSize, which subclasses may override instead.
   */
  final override val size: Int
    get() = parentSize()

  override fun toString(): String = parent.toString()
}
