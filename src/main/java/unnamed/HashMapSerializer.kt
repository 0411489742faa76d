/*
 * Fits HashMap to a generic key/value base: it makes empty HashMaps, turns an incoming Map into a
 * HashMap and back, reports sizes and iterates entries.
 */
package unnamed

public class HashMapSerializer<K, V>(kSerializer: md1<K>, vSerializer: md1<V>) : yq1<K, V, Map<K, V>, HashMap<K, V>>(kSerializer, vSerializer) {
    /**
     * Built once from the a() results of both element serializers and returned by a().
     */
    private val descriptor: ni3 = l41(kSerializer.a(), vSerializer.a())

    fun Map<K, V>.toBuilder(): HashMap<K, V> {
        // A map that already is a HashMap is reused, so edits to the builder also change the
        // input; any other Map is copied.
        return this as? HashMap<K, V> ?: HashMap(this)
    }

    fun HashMap<K, V>.toResult(): Map<K, V> {
        // Returns the same instance, with no copy.
        return this
    }

    override fun a(): ni3 = descriptor

    override fun g(builder: HashMap<K, V>): Int = builder.builderSize()

    override fun h(builder: HashMap<K, V>, size: Int) = builder.checkCapacity(size)

    override fun i(collection: Map<K, V>): Iterator<Map.Entry<K, V>> = collection.entriesIterator()

    override fun j(collection: Map<K, V>): Int = collection.collectionSize()

    override fun p(collection: Map<K, V>): HashMap<K, V> = collection.toBuilder()

    override fun q(builder: HashMap<K, V>): Map<K, V> = builder.toResult()

    public override fun f(): HashMap<K, V> {
        return HashMap()
    }

    fun HashMap<K, V>.builderSize(): Int {
        // Counts two per entry, e.g. a map with 3 entries gives 6.
        return size * 2
    }

    fun HashMap<K, V>.checkCapacity(size: Int) {
    }

    fun Map<K, V>.entriesIterator(): Iterator<Map.Entry<K, V>> {
        return entries.iterator()
    }

    fun Map<K, V>.collectionSize(): Int {
        return size
    }
}
