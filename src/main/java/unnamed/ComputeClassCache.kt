/*
 * Builds each serializer lazily from a class key and keeps it in a concurrent map, so repeated
 * lookups for the same Java class reuse one wrapped instance.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.java
import kotlin.reflect.KClass

/**
 * 基于线程安全 [ConcurrentHashMap] 实现的 [ClassCache]。
 *
 * 以 Java [Class] 作为缓存键，按需构建序列化器并缓存，之后重复使用。
 *
 * @param compute 构建序列化器的函数
 */
internal class ComputeClassCache(
    private val compute: (KClass<*>) -> KSerializer<*>
) : ClassCache {
    private val cache = ConcurrentHashMap<Class<*>, CachedSerializer>()

    override fun serializer(key: KClass<*>): KSerializer<*> {
        val javaClass = key.java
        // If two threads miss together, both may compute, but putIfAbsent keeps the first stored
        // entry and both callers return that one.
        val cached = cache[javaClass]
            ?: CachedSerializer(compute(key)).let { newCached ->
                cache.putIfAbsent(javaClass, newCached) ?: newCached
            }
        return cached.serializer
    }
}
