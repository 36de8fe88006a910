package co.cytero.core.analytics.entity

/** Why a video's play URL could not be had. */
enum class LoadVideoErrorType {
    RequiresBundle,
    GeoBlocked,
    Unavailable
}
