package unnamed

internal class LinkedHashSetDescriptor(elementDesc: SerialDescriptor) : TypeMapping(elementDesc) {

    /**
     * The name stays fixed whatever element descriptor is given.
     */
    override val serialName: String get() = "kotlin.collections.LinkedHashSet"
}
