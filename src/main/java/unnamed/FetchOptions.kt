/*
 * Bundles fetch settings: a serializers module, a retry limit and a private flag.
 */
package unnamed

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.EmptySerializersModule

class FetchOptions(
  val policy: SerializersModule = EmptySerializersModule(),
  val maxRetries: Int = 2,
  private val enabled: Boolean = false,
) {
  companion object {
    /**
     * Built from every default: an empty module, 2 retries, flag off.
     */
    val DEFAULT = FetchOptions()
  }
}
