package co.cytero.videoapp.playback

/**
 * Whether the app offers casting (the cast button).
 */
interface CastConfigurationProvider {
    val isEnabled: Boolean

    class Impl(override val isEnabled: Boolean) : CastConfigurationProvider
}
