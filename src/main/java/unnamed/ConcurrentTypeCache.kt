/*
 * Looks up a serializer by class and type-argument list, running compute only when that pair has
 * no stored result, and keeps the outcome per class bucket.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

internal class ConcurrentTypeCache(val compute: (KClass<Any>, List<KType>) -> KSerializer<Any>?) : ResolverCache {

    private val classValues: TypeValueCache =
        TypeValueCache()

    override fun findSerializer(key: KClass<Any>, types: List<KType>): Result<KSerializer<Any>?> {
        val entry = classValues.get(key.java)
        // Reuses the bucket the entry already references; a new one is made through
        // CacheValueFactory only when that reference is empty.
        val bucket = entry.reference.get() ?: entry.getOrCreate(CacheValueFactory())
        return bucket
            .serializerMap
            .getOrPut(types.map { KTypeWrapper(it) }) {
                // An exception from compute is stored as a failed Result instead of being thrown.
                runCatching { compute(key, types) }
            }
    }
}
