/*
 * Gives each class its own fresh LazyCacheSlot, created on first lookup.
 */
package unnamed

class TypeValueCache : ClassValue<LazyCacheSlot>() {
    public override fun computeValue(type: Class<*>): LazyCacheSlot = LazyCacheSlot()
}
