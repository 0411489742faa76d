/*
 * Holds a one-argument function that ignores its input and returns null.
 */
package unnamed

private val nullFun: (Any?) -> Nothing? = { null }
