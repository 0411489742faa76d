/*
 * Binds a fixed index to a click callback; invoking it calls onClick(index).
 */
package unnamed

internal class TagClickAction(
    private val onClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    fun notifyIndex() {
        onClick(index)
    }

    override fun invoke() {
        notifyIndex()
    }
}
