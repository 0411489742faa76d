/*
 * Abstract base that is both a DispatcherBase and Copyable, requiring subclasses to produce a
 * snapshot.
 */
package unnamed

abstract class AbstractCopyable : DispatcherBase(), Copyable {
    abstract fun snapshot(): AbstractCopyable
}
