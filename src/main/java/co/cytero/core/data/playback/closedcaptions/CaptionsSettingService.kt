package co.cytero.core.data.playback.closedcaptions

import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage.CaptionsType
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.gojuno.koptional.toOptional
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The captions setting: the choices for the current video, the stored choice, and the subtitle
 * language it gives the player.
 */
interface CaptionsSettingService {
    /**
     * System and TurnOff, then one User choice per subtitle track of the current video.
     */
    val settings: Observable<List<CaptionsType>>
    val selected: Observable<CaptionsType>

    fun select(captionsType: CaptionsType)

    class Impl(
        disposable: GlobalDisposable,
        private val storage: CaptionsSettingStorage,
        selector: CaptionsTrackSelector,
        systemCaptionsSettingProvider: SystemCaptionsSettingProvider,
        localPlaybackController: LocalPlaybackController
    ) : CaptionsSettingService {
        override val selected = BehaviorSubject.createDefault(storage.captionsType)

        override val settings: Observable<List<CaptionsType>> = localPlaybackController.player.subtitles
            .map { subtitles -> listOf(CaptionsType.System, CaptionsType.TurnOff) + subtitles.map { CaptionsType.User(it.language, it.id) } }

        init {
            // System follows the device's captions setting: its language while enabled, else none.
            disposable += Observables.combineLatest(selected, systemCaptionsSettingProvider.getSystemCaptionLanguage()) { type, system ->
                when (type) {
                    CaptionsType.System -> system.toNullable()?.takeIf { it.enabled }?.langId
                    CaptionsType.TurnOff -> null
                    is CaptionsType.User -> type.language
                }.toOptional()
            }.subscribeNoErrors { selector.selectSubtitle(it.toNullable()) }
        }

        override fun select(captionsType: CaptionsType) {
            storage.captionsType = captionsType
            selected.onNext(captionsType)
        }
    }
}
