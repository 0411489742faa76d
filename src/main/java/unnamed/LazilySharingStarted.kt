package unnamed

public class LazilySharingStarted : ql3 {

    override fun a(subscriptionCount: p04<Int>): vv0<ol3> {
        return gw0.x {
            // START is emitted only once, on the first subscriber
            var started = false
            // Later count changes, including drops to zero, emit nothing, so sharing never stops
            // once started.
            subscriptionCount.collect { count ->
                if (count > 0 && !started) {
                    started = true
                    emit(ol3.START)
                }
            }
        }
    }

    override fun toString(): String {
        return "SharingStarted.Lazily"
    }
}
