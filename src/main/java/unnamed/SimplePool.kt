/*
 * Holds up to a fixed number of reusable instances in an array used as a stack, with size marking
 * the next free slot. acquire takes the most recently released item, or returns null when the pool
 * is empty. release pushes an item back and returns false when the pool is full.
 */
package unnamed

import androidx.core.util.Pools.Pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val items: Array<Any?>

    /**
     * 池中的项目数
     */
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls<Any>(maxPoolSize)
    }

    /**
     * Compares by identity, not equals, scanning only the occupied slots.
     */
    private operator fun contains(instance: T): Boolean {
        for (itemInPool in 0 until size) {
            if (items[itemInPool] === instance) {
                return true
            }
        }
        return false
    }

    override fun acquire(): T? {
        return if (size > 0) {
            val lastPooledInstance = size - 1
            @Suppress("UNCHECKED_CAST") val bornObject = items[lastPooledInstance] as T
            // Clearing the slot stops the pool from keeping a reference to an object that has been
            // handed out.
            items[lastPooledInstance] = null
            size--
            bornObject
        } else {
            null
        }
    }

    override fun release(instance: T): Boolean {
        // Releasing the same instance twice throws IllegalStateException, so no object can be
        // handed out twice.
        if (instance in this) {
            error("Already in the pool!")
        }

        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else {
            // Rejected
            false
        }
    }
}
