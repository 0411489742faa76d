package unnamed

public class GeneratedSerialDescriptor(
    name: String,
    elementsCount: Int
) : AbstractSerialDescriptor(name, elementsCount = elementsCount) {

    override val kind: SerialKind = SerialKind.ENUM

    /**
     * Built lazily because each entry needs getElementName(i). Each element becomes an OBJECT
     * descriptor named "enumName.elementName".
     */
    private val elementDescriptors: Array<SerialDescriptor> by lazy {
        Array(elementsCount) { i ->
            buildDescriptorOfKind(
                name = "$name.${getElementName(i)}",
                kind = StructureKind.OBJECT,
            )
        }
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        return elementDescriptors[index]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is SerialDescriptor) return false
        // Equals any ENUM descriptor with the same serial name and type parameters, whatever its
        // class.
        if (other.kind !== SerialKind.ENUM) return false
        if (serialName != other.serialName) return false
        val typeParams1 = typeParametersDescriptors(this)
        val typeParams2 = typeParametersDescriptors(other)
        if (typeParams1 != typeParams2) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes the serial name with a 31-multiplier fold over reversedStrings(this), starting the
        // fold at 1.
        var h = serialName.hashCode()
        var hashCode = 1
        for (e in reversedStrings(this)) {
            hashCode = hashCode * 31 + e.hashCode()
        }
        h = 31 * h + hashCode
        return h
    }

    override fun toString(): String {
        val strings = reversedStrings(this)
        return strings.joinToString(", ", "$serialName(", ")")
    }
}
