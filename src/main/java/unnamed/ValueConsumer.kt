package unnamed

/**
 * Takes a value and does nothing with it: marks a value as used on purpose (the fragment handed to
 * XerHiltComponents' fragment builder, results the JS bridge reads but does not keep).
 */
object ValueConsumer {
    @JvmStatic
    fun accept(value: Any?) {
    }

    @JvmStatic
    fun consume(value: Any?) {
    }
}
