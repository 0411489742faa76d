/*
 * Provides a shared module with no registrations, and combines two modules into a new one by
 * including both in a fresh builder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerialModuleImpl
import kotlinx.serialization.modules.SerializersModuleBuilder

object SchemaMerger { private val EMPTY: SerializersModule = SerialModuleImpl(emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(), false)

    fun emptyModule(): SerializersModule {
        return EMPTY
    }

    /**
     * module is included before other. How conflicting registrations of the same class are handled
     * is left to the builder's include rules.
     */
    fun merge(module: SerializersModule, other: SerializersModule): SerializersModule {
        return SerializersModuleBuilder().apply {
            include(module)
            include(other)
        }.build()
    }
}
