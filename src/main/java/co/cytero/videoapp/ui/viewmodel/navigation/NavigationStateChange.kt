/*
 * Pairs the previous and current navigation state of one transition.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

class NavigationStateChange(
    val prev: NavigationState?,
    val current: NavigationState?
) {

    /**
     * Matches only when both sides hold the very same state instances; hashCode agrees by using
     * identity hashes.
     */
    override fun equals(other: Any?): Boolean {
        return other is NavigationStateChange && other.current === this.current && other.prev === this.prev
    }

    override fun hashCode(): Int = 31 * System.identityHashCode(prev) + System.identityHashCode(current)

    override fun toString(): String {
        return "NavigationStateChange: [$prev] -> [$current]"
    }
}
