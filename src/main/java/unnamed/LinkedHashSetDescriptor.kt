/*
 * Describes a set of elements as a list-like structure whose serial name is
 * "kotlin.collections.LinkedHashSet", with the element shape taken from the descriptor passed in;
 * the suppressions allow extending the library's internal ListLikeDescriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.ListLikeDescriptor

internal class LinkedHashSetDescriptor(elementDesc: SerialDescriptor) : ListLikeDescriptor(elementDesc) {

    override val serialName: String get() = "kotlin.collections.LinkedHashSet"
}
