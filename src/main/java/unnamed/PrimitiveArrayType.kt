package unnamed

internal class PrimitiveArrayType(primitive: ni3) : TypeMapping(primitive, null) {
    /**
     * The name is the primitive's f() result followed by "Array".
     */
    override val typeName: String = "${primitive.f()}Array"
}
