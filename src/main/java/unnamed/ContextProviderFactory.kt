/*
 * Defines a factory that turns a Context into WindowMetrics; transformDefault passes defaultConfig
 * through transform, which returns it unchanged unless reassigned.
 */
package unnamed

import android.content.Context

interface ContextProviderFactory {
    fun create(context: Context): WindowMetrics

    companion object Defaults {
        val defaultConfig = ContextConfig()

        fun identity(it: ContextProviderFactory): ContextProviderFactory = it

        var transform: (ContextProviderFactory) -> ContextProviderFactory = ::identity

        fun transformDefault(): ContextProviderFactory {
            return transform(defaultConfig)
        }
    }
}
