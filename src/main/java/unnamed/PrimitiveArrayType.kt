/*
 * Describes a primitive array to kotlinx.serialization as a list-like descriptor over the element
 * descriptor. For example, an element named Int gives the name IntArray.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE")

package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.ListLikeDescriptor

internal class PrimitiveArrayType(primitive: SerialDescriptor) : ListLikeDescriptor(primitive) {
    /**
     * The name is the primitive's serialName followed by "Array".
     */
    override val serialName: String = "${primitive.serialName}Array"
}
