@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("SerialDescriptorUtils")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.reflect.KClass
import kotlinx.serialization.internal.SerialDescriptorForNullable

/**
 * Returns the Kotlin class captured by a contextual serial descriptor, or null if there is none.
 */
internal fun SerialDescriptor.getSerialClass(): KClass<*>? = when (this) {
    is ContextDescriptor -> kClass
    is SerialDescriptorForNullable -> original.getSerialClass()
    else -> null
}

/**
 * Wraps the descriptor so getSerialClass can later recover context, even through a
 * WrappedDescriptor.
 */
internal fun SerialDescriptor.withSerialContext(context: KClass<*>): SerialDescriptor =
    ContextDescriptor(this, context)
