/*
 * Builds a video's context menu from the session, the watch-later permission, playback progress
 * and the device type, then holds it until a view shows it. showMenu computes the rows once and
 * stores each with its action. getItems emits the rows to the view, which reports back through
 * onItemClicked or dismissed. A click runs the stored action, which either emits an Event to the
 * router's subscribers or changes watch later and emits on getClose. The row list and the action
 * map are state that each showMenu replaces and each dismissal clears.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import co.cytero.videoapp.util.ApplicationSettings
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Opens an item's context menu and tells, as its events, which choice the user made. Watch later
 * is handled here; sign-in, info, play and resume go to the screen that listens.
 */
interface MenuRouter : MenuController, ObservableSource<MenuRouter.Event> {

    /** Emits while a menu waits to be shown (again to a screen that starts listening). */
    val showMenu: Observable<Unit>

    fun showMenu(item: ContextVideoItem)

    sealed class Event {
        object ShowAuth : Event()
        class ShowInfo(val video: ContextVideoItem) : Event()
        class Play(val video: ContextVideoItem) : Event()
        class Resume(val video: ContextVideoItem) : Event()
        class Share(val url: String) : Event()
    }

    class Impl(
        private val disposables: Disposables,
        private val shareUrl: ContextMenuShareUrl,
        private val watchLaterSource: WatchLaterSource,
        private val sessionSource: SessionTypeSource,
        private val permissionsProvider: PermissionsProvider,
        private val stringResources: StringResources,
        private val applicationSettings: ApplicationSettings,
        private val historyProgress: IHistoryProgressRepository
    ) : MenuRouter {

        /**
         * Holds the open menu's rows, or None when no menu is open. Being a BehaviorSubject, it
         * replays the last value, so a view that subscribes late still gets a menu that is
         * waiting.
         */
        private val items = BehaviorSubject.createDefault<Optional<List<ContextItem>>>(None)
        /**
         * Rows are looked up by equality, and TitledItem is a data class. Play and Resume share
         * ic_play but differ in title, so they stay separate keys.
         */
        private val actions = HashMap<ContextItem, () -> Unit>()
        /**
         * Events are not replayed, so a choice made while no screen listens is lost.
         */
        private val events = PublishSubject.create<Event>()
        private val close = PublishSubject.create<Unit>()

        /**
         * Drops None and maps each list to Unit, so it emits once per opened menu. A new
         * subscriber gets a Unit at once while a menu is still waiting.
         */
        override val showMenu: Observable<Unit> = items.filter { it.toNullable() != null }.map { }

        override fun showMenu(item: ContextVideoItem) {
            // take(1) reads the session type and the watch-later flag once, so later changes do
            // not rebuild a menu that is already built. Nothing is built until both sources have
            // emitted.
            disposables += subscribeNoErrors(Observables.combineLatest(
                sessionSource.sessionType,
                permissionsProvider.isWatchLaterEnabled()
            ) { session, watchLater -> options(item, session.isAnonymous, watchLater) }.take(1)) { options ->
                actions.clear()
                // options returns a LinkedHashMap, so the rows keep the order in which options
                // adds them.
                actions.putAll(options)
                // The actions are stored before the rows are published, so a click on the emitted
                // rows always finds its action.
                items.onNext(options.keys.toList().toOptional())
            }
        }

        /** Sign in for a guest, then play, resume an unfinished item, info, and watch later. */
        private fun options(item: ContextVideoItem, anonymous: Boolean, watchLaterEnabled: Boolean) =
            LinkedHashMap<ContextItem, () -> Unit>().apply {
                val video = item.videoItem
                if (anonymous) put(TitledItem(R.drawable.ic_sign_in, R.string.sign_in)) { events.onNext(Event.ShowAuth) }
                put(TitledItem(R.drawable.ic_play, R.string.play)) { events.onNext(Event.Play(item)) }
                // Resume is added only when a progress state exists and is not finished. A null
                // state leaves it out, as does a finished one.
                if (historyProgress.getProgressState(video)?.isFinished == false) {
                    put(TitledItem(R.drawable.ic_play, R.string.resume)) { events.onNext(Event.Resume(item)) }
                }
                // Info is offered only for movies, series and live events; other videos get no
                // info row.
                if (video.isMovie || video.isSeries || video.isLiveEvent) {
                    put(TitledItem(R.drawable.ic_info, R.string.info)) { events.onNext(Event.ShowInfo(item)) }
                }
                // On TV there is no share row. The link is built only when the row is clicked, not
                // when the menu opens.
                if (!applicationSettings.isTV) {
                    put(TitledItem(R.drawable.ic_share, R.string.share)) { events.onNext(Event.Share(shareUrl.getShareUrl(item))) }
                }
                // Watch later needs the permission, a signed-in user and a movie. Whether the
                // video is saved is read while the menu is built, so the row offers remove or add
                // as things stood when it opened.
                if (watchLaterEnabled && !anonymous && video.isMovie) {
                    if (watchLaterSource.isSaved(video.uid)) {
                        put(TitledItem(R.drawable.ic_watch_later_active, R.string.remove_from_watch_later)) { watchLaterSource.remove(video); close.onNext(Unit) }
                    } else {
                        put(TitledItem(R.drawable.ic_watch_later, R.string.add_to_watch_later)) { watchLaterSource.save(video); close.onNext(Unit) }
                    }
                }
            }

        /**
         * The menu is marked closed before the choice is handled, so it is not shown again. A
         * choice sent as an event is closed by its listener; watch later closes the menu itself.
         */
        override fun onItemClicked(item: ContextItem) {
            // A click on a row missing from the current map is ignored, for example after
            // dismissal or a rebuild.
            val action = actions[item] ?: return
            // The action is already held in a local, so clearing the map here does not lose it.
            dismissed()
            action()
        }

        /**
         * Clears the actions and emits None. Later clicks then find nothing, and showMenu stops
         * emitting until the next menu.
         */
        override fun dismissed() {
            actions.clear()
            items.onNext(None)
        }

        override fun getItems(): Observable<Optional<List<ContextItem>>> = items

        override fun getClose(): Observable<Unit> = close

        /**
         * Subscribers receive only events emitted after they subscribe.
         */
        override fun subscribe(observer: Observer<in Event>) = events.subscribe(observer)
    }
}
