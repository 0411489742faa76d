/*
 * Forwards each float a flow emits to a plain callback.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FloatEmitter(
    private val onValue: (Float) -> Unit
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        onValue(value)
    }
}
