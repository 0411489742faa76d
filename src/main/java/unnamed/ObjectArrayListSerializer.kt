package unnamed

import kotlin.reflect.KClass

// Serializes an array of objects, using an ArrayList as the builder while decoding.
class ObjectArrayListSerializer<T : Any>(
    private val kClass: KClass<T>,
    eSerializer: KSerializer<T>
) :
    ListLikeSerializer<T, Array<T>, ArrayList<T>>(eSerializer) {
    override val descriptor: SerialDescriptor = ArrayDescriptor(eSerializer.descriptor)

    /**
     * kClass is passed along because T is erased at runtime, and the resulting array needs a
     * concrete element type.
     */
    override fun ArrayList<T>.toResult(): Array<T> {
        @Suppress("UNCHECKED_CAST")
        return ArraysUtil.listToArray(this, kClass)
    }

    override fun Array<T>.size(): Int = size

    override fun Array<T>.iterator(): Iterator<T> = iterator()

    override fun Array<T>.toArrayList(): ArrayList<T> = ArrayList(asList())

    override fun builder(): ArrayList<T> = ArrayList()

    override fun ArrayList<T>.builderSize(): Int = size

    /**
     * Preallocates room for the expected element count. It never shrinks the list.
     */
    override fun ArrayList<T>.checkCapacity(size: Int) = ensureCapacity(size)

    override fun ArrayList<T>.insert(index: Int, element: T) {
        add(index, element)
    }
}
