package co.cytero.tvapp.domain.bundle

/** Whether the TV app can take a user to the purchase of the bundles a video needs. */
interface BundleTvDelegate {

    fun canHandleBundledVideoError(): Boolean

    /** The TV app has its bundles screen. */
    class Impl : BundleTvDelegate {
        override fun canHandleBundledVideoError() = true
    }
}
