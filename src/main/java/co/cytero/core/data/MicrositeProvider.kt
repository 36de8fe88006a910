package co.cytero.core.data

/** The backend's name for this app's site; every catalogue request is made for it. */
interface MicrositeProvider {
    val microsite: String

    class Impl(private val source: () -> String) : MicrositeProvider {
        override val microsite: String
            get() = source()
    }
}
