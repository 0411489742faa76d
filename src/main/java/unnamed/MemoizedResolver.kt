/*
 * Memoizes a compute function by class and then by type-argument list in nested maps, storing each
 * outcome as a Result.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

class MemoizedResolver(
    private val compute: (KClass<*>, List<KType>) -> md1<*>
) : ResolverCache {
    private val cache = ConcurrentHashMap<Class<*>, TypeCacheBucket>()
    override fun resolve(key: KClass<*>, types: List<KType>): Result<md1<*>> {
        val bucket = cache.getOrPut(key.java) { TypeCacheBucket() }
        // Failures are cached as well and handed back to the caller
        return bucket.map.getOrPut(types.map(::KTypeWrapper)) {
            // runCatching turns any thrown exception into a failed Result.
            runCatching { compute(key, types) }
        }
    }
}
