package co.cytero.core.analytics

/** Why a playback did not start as the user asked. */
enum class FailedReason {
    /** The item needs a signed-in user. */
    PRIVATE
}
