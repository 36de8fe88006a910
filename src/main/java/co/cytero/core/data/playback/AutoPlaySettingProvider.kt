package co.cytero.core.data.playback

/**
 * The auto-play setting; the queue plays the next video at the end of one.
 */
interface AutoPlaySettingProvider {
    class Impl : AutoPlaySettingProvider
}
