/*
 * A sharing policy that emits START once, when the subscriber count first goes above zero, and
 * never emits STOP, so sharing keeps running after every subscriber leaves.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

public class LazilySharingStarted : SharingStarted {

    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> {
        return flow {
            // START is emitted only once, on the first subscriber
            var started = false
            // The flag stops repeat STARTs when the count rises again, e.g. counts 0, 1, 0, 2 emit
            // one START.
            subscriptionCount.collect { count ->
                if (count > 0 && !started) {
                    started = true
                    emit(SharingCommand.START)
                }
            }
        }
    }

    override fun toString(): String {
        return "SharingStarted.Lazily"
    }
}
