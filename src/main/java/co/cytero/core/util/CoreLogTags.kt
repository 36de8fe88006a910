package co.cytero.core.util

/** Log tags of the shared core. */
object CoreLogTags {
    const val API = "API"
}
