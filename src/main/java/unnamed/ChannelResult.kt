/*
 * Tells success from failure by the runtime type of the single held object. Anything that is not a
 * Failed counts as success, so a Closed, being a Failed subclass, reports both isFailure and
 * isClosed. Plain failures share one Failed instance.
 */
package unnamed

// Wraps either a successful value or a [Failed] marker; a [Closed] marker also carries the closing cause.
@JvmInline
value class ChannelResult(private val holder: Any?) {
    val isSuccess: Boolean get() = holder !is Failed

    val isFailure: Boolean get() = holder is Failed

    val isClosed: Boolean get() = holder is Closed

    fun getOrNull(): Any? = if (holder !is Failed) holder else null

    /**
     * Null for a success and for a plain Failed; only a Closed yields its cause.
     */
    fun exceptionOrNull(): Throwable? = (holder as? Closed)?.cause

    override fun toString(): String =
        if (holder is Closed) holder.toString() else "Value($holder)"

    companion object {
        private val failed = Failed()

        fun closed(cause: Throwable?): ChannelResult = ChannelResult(Closed(cause))

        fun failure(): ChannelResult = ChannelResult(failed)

        fun success(value: Any?): ChannelResult = ChannelResult(value)
    }

    open class Failed {
        override fun toString(): String = "Failed"
    }

    class Closed(
        @JvmField val cause: Throwable?
    ) : Failed() {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause

        /**
         * A null cause hashes to 0, which matches equals comparing causes.
         */
        override fun hashCode(): Int = cause.hashCode()

        override fun toString(): String = "Closed($cause)"
    }
}
