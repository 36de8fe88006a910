package co.cytero.common.viewmodels

import androidx.lifecycle.ViewModel
import co.cytero.common.playback.ClosedCaptionsHelper
import co.cytero.videoapp.playback.PlaybackManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The captions of the legacy player's video for its settings dialog: the subtitle tracks of the
 * HLS master playlist and the one chosen (none until the user picks one; "Off" has no language).
 */
class ClosedCaptionsViewModel : ViewModel() {
    private val helper = BehaviorSubject.create<ClosedCaptionsHelper>()
    private val chosen = BehaviorSubject.createDefault(Item(null, null))

    val closedCaptions: Observable<Captions> = helper
        .switchMap { it.onSubtitlesChanged() }
        .map { renditions -> renditions.map { Item(it.format.language, it.name) } }
        .switchMap { items ->
            chosen.map { choice -> Captions(items, items.firstOrNull { choice.language != null && it.language?.take(2) == choice.language }) }
        }

    fun setClosedCaptionsHelper(helper: ClosedCaptionsHelper) {
        this.helper.onNext(helper)
        helper.refreshSubtitles()
    }

    fun changeCCSettings(item: Item) {
        (helper.value as? PlaybackManager)?.localPlayer?.selectSubtitle(item.language)
        chosen.onNext(item)
    }

    data class Item(val language: String?, val id: String?)

    class Captions(val items: List<Item>, val suitableItem: Item?)
}
