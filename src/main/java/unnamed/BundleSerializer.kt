@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.os.Bundle
import androidx.savedstate.SavedStateWriter
import androidx.savedstate.serialization.SavedStateConfiguration
import androidx.savedstate.serialization.SavedStateEncoder
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy

@OptIn(ExperimentalSerializationApi::class)
/** Provides a set of API for serializing Savedstates. */
public object BundleSerializer {
    /**
     * Encodes [value] into an Android Bundle using [SavedStateEncoder].
     *
     * @param serializer A [SerializationStrategy] defining how [value] should be serialized.
     * @param value The object to serialize.
     * @param configuration The configuration that controls how serialization is executed.
     * @return A [Bundle] containing the serialized data.
     */
    @JvmStatic
    public fun <T : Any> encodeToBundle(
        serializer: SerializationStrategy<T>,
        value: T,
        configuration: SavedStateConfiguration,
    ): Bundle {
        // Spreading an empty map gives createBundle no entries, so the bundle starts empty.
        val bundle = createBundle(params = *emptyMap<String, Any?>().entries.map { (k, v) -> k to v }.toTypedArray())
        SavedStateWriter(bundle)
        // The encoder writes into this same bundle instance, which is what gets returned.
        SavedStateEncoder(bundle, configuration).encodeSerializableValue(serializer, value)
        return bundle
    }
}
