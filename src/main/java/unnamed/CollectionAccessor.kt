package unnamed

internal abstract class CollectionAccessor<E, C : Collection<E>, B>(element: TypeSerializer<E>) :
    ContainerSerializer<E, C, B>(element) {

    /**
     * Iteration and size come straight from the Collection itself.
     */
    override fun C.collectionIterator(): Iterator<E> = iterator()

    override fun C.collectionSize(): Int = size
}
