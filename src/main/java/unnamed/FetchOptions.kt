package unnamed

class FetchOptions(
  val policy: rj3 = SerializersModuleDefaults.create(),
  val maxRetries: Int = 2,
  private val enabled: Boolean = false,
) {
  companion object {
    /**
     * Shared instance with every constructor default applied.
     */
    val DEFAULT = FetchOptions()
  }
}
