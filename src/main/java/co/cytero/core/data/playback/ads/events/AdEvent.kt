package co.cytero.core.data.playback.ads.events

/**
 * The ad events the app follows, from the IMA SDK's.
 */
sealed class AdEvent {
    object Started : AdEvent()
    object Paused : AdEvent()
    object Resumed : AdEvent()
    object Completed : AdEvent()
    object Tapped : AdEvent()
    object Clicked : AdEvent()
}
