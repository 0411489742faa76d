package unnamed

import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClampedProgressFlow(
    private val source: Flow<Float>,
    private val start: Float,
    private val total: Float
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Maps raw to (start - raw) / total, clamped to [0, 1]; start 100, raw 40, total 120 gives
        // 0.5, and 0.12345 rounds to 0.123. A total of 0 with raw equal to start gives NaN, which
        // is emitted as 0.
        source.collect { raw ->
            // Progress clamped to [0, 1] and rounded to three decimals
            collector.emit((((start - raw) / total).let { if (it.isNaN()) 0f else it }.coerceIn(0f, 1f) * 1000f).roundToInt() / 1000f)
        }
    }
}
