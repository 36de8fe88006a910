package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.api.model.LiveChannel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.text.ParseException
import java.util.concurrent.TimeUnit

/**
 * The guide's state across shows: the selected channel and its position in the list, the clock
 * (ticking each second while shown) and the selected channel's programme at the current time.
 */
class EpgStateHandler {

    private val selected = BehaviorSubject.create<CategoryLiveChannel>()
    private val currentTime = BehaviorSubject.create<Long>()
    private var clock: Disposable? = null

    var selectedPosition = -1
        private set

    val selectedLiveChannel: CategoryLiveChannel?
        get() = selected.value

    fun setSelectedLiveChannel(channel: CategoryLiveChannel, position: Int) {
        selectedPosition = position
        selected.onNext(channel)
    }

    fun onSelectedChannelChanged(): Observable<CategoryLiveChannel> = selected

    fun onCurrentTimeSubjectChanged(): Observable<Long> = currentTime

    /** Emits when the selected channel or the time moves to another programme. */
    fun onCurrentEntryChanged(): Observable<LiveChannel.IntervalEntry> =
        Observable.combineLatest(selected, currentTime) { channel, time -> listOfNotNull(entryAt(channel.channel, time)) }
            .flatMapIterable { it }
            .distinctUntilChanged()

    /** The selected channel's stream is ready to play; the guide keeps its state as it is. */
    fun handleChannelPreparedEvent() {}

    fun onShown() {
        clock?.dispose()
        clock = Observable.interval(0, 1, TimeUnit.SECONDS).subscribe { currentTime.onNext(System.currentTimeMillis()) }
    }

    fun onHide() {
        clock?.dispose()
        clock = null
    }
}

/** The programme of [channel] on at [time], or null (also when a programme's times don't parse). */
fun entryAt(channel: LiveChannel, time: Long): LiveChannel.IntervalEntry? = try {
    channel.epg?.modifiedEntries?.firstOrNull { TimesUtils.parseEpgTime(it.start) <= time && time < TimesUtils.parseEpgTime(it.end) }
} catch (e: ParseException) {
    null
}
