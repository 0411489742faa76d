/*
 * Holds a converter map built once at initialization, looked up by exact class.
 */
package unnamed

import kotlin.reflect.KClass

internal object ConverterRegistry {
    public val converters: Map<KClass<*>, Converter<*>> = ConverterMapFactory.createConverters()

    public fun converterFor(targetClass: KClass<*>): Converter<*>? {
        return converters[targetClass]
    }
}
