/*
 * Supplies a new, empty TypeCacheBucket every time it is invoked.
 */
package unnamed

internal class CacheValueFactory : () -> TypeCacheBucket {

    override fun invoke(): TypeCacheBucket =
        TypeCacheBucket()
}
