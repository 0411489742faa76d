/*
 * Pairs a name with a NavArgument; component1 and component2 let callers destructure an entry into
 * both.
 */
package unnamed

import androidx.navigation.NavArgument

class NavArgumentEntry(
    val name: String,
    val argument: NavArgument
) {
    operator fun component1(): String = name

    operator fun component2(): NavArgument = argument
}
