/*
 * Hosts the phone home and routes every kind of playback. onCreate injects the fields, builds the
 * legacy PlaybackManager, subscribes to prepared playback and to published selections, and, only
 * on a fresh start, waits for the application initializer before showing the discover page and
 * following the launch intent's extras. Context-menu subscriptions live from onStart to onStop in
 * startDisposables; all other subscriptions live until onDestroy in disposables. Play requests
 * meet in playVideos and play: with playbackV2 on they start PlaybackActivity with PlaybackArgs,
 * otherwise playLegacy runs the in-activity player. DataProvider's channel and currentVideo are
 * shared state that the legacy player's completion and replay callbacks read back.
 */
package co.cytero.videoapp

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.BaseActivity
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoItem
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.auth.AnonymousUserIdProvider
import co.cytero.core.data.playback.AutoPlaySettingProvider
import co.cytero.core.data.playback.PlaybackBackgroundSettingsProvider
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.util.DPLog
import co.cytero.di.modules.app.PlayUrlPlaceholders
import co.cytero.tvapp.ui.activity.SearchActivity
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.domain.auth.AuthInteractorPhone
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.playback.PlaybackDelegate
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.repositories.IPlaybackRepository
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.MainRouterPhoneImpl
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.dialog.ContextMenuDialog
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.fragment.subscriptions.ConfirmSubscriptionFragment
import co.cytero.videoapp.ui.fragment.videos.VideosFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackArgs
import co.cytero.videoapp.util.AppLoader
import co.cytero.videoapp.util.ApplicationSettings
import co.cytero.videoapp.util.PlaybackState
import co.cytero.videoapp.util.ShareUrlHelper
import com.pelrotec.common.ads.AdsPrivacyService
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import javax.inject.Inject

/**
 * The phone app's home: the discover shelves under the action bar (R.id.fragment_container), the
 * details over them (R.id.fragment), the context menu, the launch intent's deep link (AppLoader),
 * and the legacy player (playbackManager) with its videos screen. Playback opens the playback screen.
 */
class MainActivity : BaseActivity(), IRouterActivity, PlaybackManager.Listener, PlaybackDelegate,
    BaseActionBarFragment.OnSearchButtonClicked, AppLoader.Callback {

    @Inject lateinit var mAdsManager: IAdsManager
    @Inject lateinit var historyProgressRepository: IHistoryProgressRepository
    @Inject lateinit var mCacheRepository: ICacheRepository
    @Inject lateinit var mDataRepository: IDataRepository
    @Inject lateinit var authInteractorPhone: AuthInteractorPhone
    @Inject lateinit var mPrepareManager: PrepareManager
    @Inject lateinit var mPlaybackRepository: IPlaybackRepository
    @Inject lateinit var appSettings: ApplicationSettings
    @Inject lateinit var menuRouter: MenuRouter
    @Inject lateinit var playbackQueueController: PlaybackQueueController
    @Inject lateinit var playbackBackgroundSettingsProvider: PlaybackBackgroundSettingsProvider
    @Inject lateinit var autoPlaySettingProvider: AutoPlaySettingProvider
    @Inject lateinit var castConfigurationProvider: CastConfigurationProvider
    @Inject lateinit var billingConfigurationProvider: BillingConfigurationProvider
    @Inject @field:PlayUrlPlaceholders lateinit var urlPlaceholdersProcessor: UrlPlaceholdersProcessor
    @Inject lateinit var userIdProvider: UserIdProvider
    @Inject lateinit var adsPrivacyService: AdsPrivacyService
    @Inject lateinit var anonymousUserIdProvider: AnonymousUserIdProvider

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException,
     * and the private setter keeps other classes from replacing it.
     */
    lateinit var playbackManager: PlaybackManager
        private set

    override val router: MainRouter = MainRouterPhoneImpl(this)

    /**
     * Holds subscriptions that onStop clears and the next onStart makes again.
     */
    private val startDisposables = CompositeDisposable()
    /**
     * Holds subscriptions that last until onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * True only between onResume and onPause; at any lower lifecycle state playback counts as
     * disabled.
     */
    override val isPlaybackEnabled: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the fields are already set while
        // super.onCreate restores any saved fragments.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A new manager is built on each creation; onStart, onStop and onDestroy below pass this
        // instance the lifecycle.
        playbackManager = PlaybackManager(this, null, this)
        // The legacy player starts the video it has prepared.
        disposables.add(mPlaybackRepository.getPlaybackState()
            .filter { it == PlaybackState.PREPARED }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ playbackManager.startLocalPlaybackIfNeeded() }, DPLog::e))
        // ViewModelProvider(this) scopes the SelectionViewModel to this activity, so fragments
        // that get it from the activity share one instance and their published selections arrive
        // in playSelected.
        disposables.add(ViewModelProvider(this).get(SelectionViewModel::class.java).onPublishItemSelected()
            .subscribe(::playSelected, DPLog::e))
        // An empty container means a fresh start; after recreation the restored fragment stays,
        // and neither the home nor the launch intent is loaded a second time.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            loadHome()
        }
    }

    /**
     * Gets the app ready as the TV splash does (ApplicationInitializer), then shows the site's
     * discover page; an error shows its message with a retry.
     */
    private fun loadHome() {
        val appComponent = CyteroApplication.getInstance().appComponent
        // InProgress states are skipped and the first other state is taken; if the stream ends
        // without one, firstOrError fails and the error is only logged.
        disposables.add(appComponent.applicationInitializer().state
            .filter { it != ApplicationInitializer.State.InProgress }
            .firstOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                if (state is ApplicationInitializer.State.Error) {
                    AlertHelper.showRequestError(this, state.messageId)
                } else {
                    // The initializer has fetched the consumer; the provider hands on the one it keeps.
                    disposables.add(appComponent.consumerProvider().consumer.subscribe(::showHome, DPLog::e))
                }
            }, DPLog::e))
    }

    /** Shows the site's discover page, then follows the launch intent. */
    private fun showHome(consumer: Consumer) {
        // Stored in DataProvider before the discover fragment is added.
        DataProvider.getInstance().consumer = consumer
        // Walks every left-menu item's tabs in order and takes the first whose template is
        // "discover"; with items [A: tabs x, y] and [B: tab z], where only y and z are "discover",
        // y's id is used, and when none matches the page opens with DEFAULT_CATEGORY ("home").
        val discover = consumer.leftMenuItems.asSequence()
            .flatMap { it.tabs.asSequence() }
            .firstOrNull { it.template == TEMPLATE_DISCOVER }
        // commitNow applies the replace at once, so the discover page is in place before
        // followLink runs and any screen it adds later goes on top.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, DiscoverFragment.newInstance(discover?.id ?: DEFAULT_CATEGORY))
            .commitNow()
        // Runs only after the home is shown; onNewIntent calls followLink without waiting for it.
        followLink(intent)
    }

    /** Follows the intent's deep link (AppLoader) once its channel and its item are in the cache. */
    private fun followLink(intent: Intent) {
        // Each extra present adds one load and an absent extra adds none: an intent with only
        // "seriesId" loads just the series, and an intent with none of the three gives an empty
        // list.
        val loads = listOfNotNull(
            intent.getStringExtra("channelId")?.let { mDataRepository.getChannelDetails(it).ignoreElement() },
            intent.getStringExtra("seriesId")?.let { mDataRepository.getSeries(it).ignoreElement() },
            // An episode's series and seasons too, where AppLoader finds its place.
            intent.getStringExtra("videoId")?.let { uid ->
                mDataRepository.getVideo(uid).flatMapCompletable { video ->
                    video.episodeData?.seriesUid?.let { mDataRepository.getSeriesEpisodes(it).ignoreElement() } ?: Completable.complete()
                }
            })
        // onErrorComplete turns every failed load into a completion, so AppLoader still runs after
        // failures; merge runs the loads together, and an empty list completes at once, so
        // AppLoader runs straight away.
        disposables.add(Completable.merge(loads.map { it.onErrorComplete() })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { AppLoader(this).handleOnStartAction(intent) })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent, such as removeExtras, see this new intent rather
        // than the launch one.
        setIntent(intent)
        followLink(intent)
    }

    override fun onStart() {
        super.onStart()
        // The manager hears of the start before the menu subscriptions are made.
        playbackManager.onActivityStart()
        // These exist only while the activity is started, so menu requests made while it is
        // stopped are not acted on here.
        startDisposables.addAll(
            menuRouter.showMenu
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The tag check keeps a second dialog from opening if showMenu fires while one
                    // is already shown.
                    if (supportFragmentManager.findFragmentByTag(ContextMenuDialog.TAG) == null) {
                        ContextMenuDialog().show(supportFragmentManager, ContextMenuDialog.TAG)
                    }
                },
            Observable.wrap(menuRouter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onMenuEvent, DPLog::e)
        )
    }

    override fun onStop() {
        // Subscriptions are dropped first, then the manager is told whether background playback is
        // active as it stops.
        startDisposables.clear()
        playbackManager.onActivityStop(playbackBackgroundSettingsProvider.isActive())
        super.onStop()
    }

    override fun onDestroy() {
        // Subscriptions go before the manager is released, so no callback reaches it after
        // onActivityDestroy.
        disposables.clear()
        playbackManager.onActivityDestroy()
        super.onDestroy()
    }

    /**
     * Resume passes the item's progress id; a null progress state plays a series from its first
     * episode, just as Play does.
     */
    private fun onMenuEvent(event: MenuRouter.Event) {
        when (event) {
            is MenuRouter.Event.ShowAuth -> router.showAuthScreen(FROM_MENU, false, REQUEST_AUTH)
            is MenuRouter.Event.ShowInfo -> router.showInfo(event.video.group, event.video.videoItem)
            is MenuRouter.Event.Play -> playItem(event.video.group, event.video.videoItem, null)
            is MenuRouter.Event.Resume -> playItem(event.video.group, event.video.videoItem,
                historyProgressRepository.getProgressState(event.video.videoItem)?.id)
            is MenuRouter.Event.Share -> ShareUrlHelper.shareLink(this, event.url, null)
        }
    }

    /** Plays a menu's item: a series from the episode of [episodeUid] (else its first), another item alone. */
    private fun playItem(group: Any, video: VideoItem, episodeUid: String?) {
        // The menu's group is used when it is a Channel, else the video's own channel; with
        // neither, nothing plays.
        val channel = group as? Channel ?: video.channel ?: return
        // A non-series item plays alone, as a one-item list at position 0.
        if (!video.isSeries) {
            playVideos(channel, listOf(video), 0)
            return
        }
        // A series needs its seasons first; failures are only logged and nothing plays.
        disposables.add(mDataRepository.getSeriesEpisodes(video.uid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ seasons ->
                val (season, index) = video.getSeasonWithPositionByProgress(seasons, episodeUid)
                    ?: (seasons.firstOrNull { it.isNotEmpty() } to 0)
                // Without a progress match, the first non-empty season plays from index 0; when
                // every season is empty, season is null and nothing plays.
                season?.let { play(PlaybackArgs.createEpisode(it.toList(), index, channel, video)) }
            }, DPLog::e))
    }

    fun playVideos(channel: Channel, videos: List<VideoItem>, position: Int) {
        // position must lie within videos, else this throws IndexOutOfBoundsException.
        val video = videos[position]
        // Live events have a switch of their own for the playback screen.
        if (!appSettings.playbackV2 || video.isLiveEvent && !appSettings.playbackV2ForLiveEvents) return playLegacy(channel, video)
        // The checks run in order: a movie gets createMovie with only that video, dropping the
        // list and position, while live events, trailers and other videos keep both.
        play(when {
            video.isMovie -> PlaybackArgs.createMovie(video, channel)
            video.isLiveEvent -> PlaybackArgs.createLiveEvent(videos, position, channel)
            video.isTrailer -> PlaybackArgs.createTrailer(videos, position, channel)
            else -> PlaybackArgs.createVideo(videos, position, channel)
        })
    }

    /** Plays [video] on the legacy player's screen (when playback v2 is off), once its play URL is known. */
    private fun playLegacy(channel: Channel, video: VideoItem) {
        // playLegacy stores these so that onVideoComplete and onReplayLastVideoRequired can read
        // them back.
        DataProvider.getInstance().channel = channel
        DataProvider.getInstance().currentVideo = video
        val screen = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // An already shown VideosFragment is reused for the new video; otherwise a new one
        // replaces the container and goes on the back stack, so back returns to the screen before
        // it.
        if (screen is VideosFragment) {
            screen.showChat(video)
        } else {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, VideosFragment()).addToBackStack(null).commit()
        }
        // A video whose URL can't be had still goes to the player, with the marker URL of its error.
        disposables.add(mPrepareManager.prepare(video)
            .onErrorReturnItem(video)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The manager hears of the change before the player is set up, and the playback
                // event goes last, for the video prepare returned or, on error, the one passed in.
                playbackManager.onVideoChanged()
                playbackManager.initPlayer(it, this, it.url, it.urlType, channel.channelId)
                playbackManager.sendPlaybackEvent(it, null)
            }, DPLog::e))
    }

    /** Plays what the details or the episodes chose, in the details' channel; an unselect plays nothing. */
    private fun playSelected(item: SelectedItem) {
        // None is what an unselect publishes, so nothing plays.
        if (item.type == SelectedItem.Type.None) return
        // The item's own channel wins; else the channel from the shown MovieInfoFragment's
        // arguments; with neither, nothing plays.
        val channel = item.channel ?: MovieInfoFragment.findFragment(this)?.arguments?.let { MovieInfoFragment.getChannelExtra(it) } ?: return
        // Movies go through playVideos, which still picks the legacy player when v2 is off; any
        // other type with v2 off plays item.videoItems[item.index] on the legacy player, so index
        // must be in range.
        when {
            item.type == SelectedItem.Type.Movie -> playVideos(channel, listOf(item.videoItem), 0)
            !appSettings.playbackV2 -> playLegacy(channel, item.videoItems[item.index])
            item.type == SelectedItem.Type.Episode -> play(PlaybackArgs.createEpisode(item.videoItems, item.index, channel, item.videoItem))
            else -> play(PlaybackArgs.createExtra(item.videoItems, item.index, channel))
        }
    }

    /**
     * Always goes to the playback screen, whatever playbackV2 is.
     */
    fun playChannel(channel: Channel) = play(PlaybackArgs.createChannel(channel, null))

    fun playPlaylist(playlist: Playlist) = play(PlaybackArgs.createPlaylist(playlist))

    /** Opens the playback screen with [args]. */
    fun play(args: PlaybackArgs) {
        // putExtra accepts the args only because PlaybackArgs is Parcelable or Serializable; the
        // playback screen reads them back under EXTRA_PLAYBACK_ARGS.
        startActivity(Intent(this, PlaybackActivity::class.java).putExtra(EXTRA_PLAYBACK_ARGS, args))
    }

    /**
     * Matches the deprecated framework method it overrides.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chat panel (1086) and the EPG (1097) started these from the activity but handle
        // the result themselves.
        if (requestCode == REQUEST_CHAT_AUTH || requestCode == REQUEST_EPG_BUNDLES) {
            // Only these two request codes are forwarded to fragments; every other result stops at
            // super.
            dispatchResult(supportFragmentManager, requestCode, resultCode, data)
        }
    }

    @Suppress("DEPRECATION")
    private fun dispatchResult(fragmentManager: FragmentManager, requestCode: Int, resultCode: Int, data: Intent?) {
        // Each fragment of the manager gets the result, then, if it is added, its child fragments
        // get it too, depth first; the children of a fragment that is not added are skipped.
        fragmentManager.fragments.forEach { fragment: Fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
            if (fragment.isAdded) dispatchResult(fragment.childFragmentManager, requestCode, resultCode, data)
        }
    }

    /** The confirm screen of a bundle chosen in the subscriptions list, over the home. */
    fun showConfirmSubscriptionScreen(fragment: ConfirmSubscriptionFragment, isAllAnim: Boolean) {
        // The enter fade runs only when isAllAnim is true, while popping always fades out; the
        // screen is added in R.id.fragment over the home and goes on the back stack, so back
        // removes it.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(if (isAllAnim) android.R.anim.fade_in else 0, 0, 0, android.R.anim.fade_out)
            .add(R.id.fragment, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** The app's search; its chosen result opens the item's menu here (menuRouter). */
    override fun onShowSearchScreen() {
        startActivity(Intent(this, SearchActivity::class.java))
    }

    // PlaybackManager.Listener (the legacy player)

    override fun onVideoWatched(watchedDurationSec: Long, video: VideoItem, channelId: String) {
        DPLog.d("Watched ${video.uid} for $watchedDurationSec s in $channelId")
    }

    override fun onFetchedVideoDuration(videoUid: String, duration: Long) {
        DPLog.d("Duration of $videoUid: $duration ms")
    }

    /** Moves on to the next video of the playing channel's loaded row, if any. */
    override fun onVideoComplete() {
        // Needs both a playing channel and its row in the cache; if either is missing, nothing
        // follows.
        val channel = DataProvider.getInstance().channel ?: return
        val videos = mCacheRepository.getChannelsItems(channel.channelId) ?: return
        // With the row [a, b, c] and b playing, next is 2 and c plays; with c playing, next is 3,
        // outside 1 until 3, so nothing plays; an unknown current video gives -1 + 1 = 0, so the
        // row does not restart.
        val next = videos.indexOfFirst { it.uid == DataProvider.getInstance().currentVideo?.uid } + 1
        if (next in 1 until videos.size) playVideos(channel, videos, next)
    }

    /**
     * Replays the current video alone in its channel; if either is missing, nothing plays.
     */
    override fun onReplayLastVideoRequired() {
        DataProvider.getInstance().currentVideo?.let { video ->
            DataProvider.getInstance().channel?.let { playVideos(it, listOf(video), 0) }
        }
    }

    // AppLoader.Callback (the launch intent's deep link)

    override fun onPlaylistSelected(playlistId: String?, startPosition: Int) {
        // A null playlist id is ignored.
        playlistId?.let { play(PlaybackArgs.createPlaylist(it, startPosition)) }
    }

    override fun onFailed() {
        DPLog.d("The launch intent's content can't be found")
    }

    override fun openChannelDetails(channelId: String?) {
        // The channel must already be in the cache, else nothing opens; a found channel starts
        // playing rather than showing details.
        channelId?.let { mCacheRepository.getChannelByUid(it) }?.let { playChannel(it) }
    }

    override fun selectEpg(leftMenuItem: LeftMenuItem, tabIndex: Int, epgUid: String?, epgChannelUid: String?) {
        DPLog.d("EPG $epgUid (${leftMenuItem.label}, tab $tabIndex), channel $epgChannelUid")
        // tabIndex must be within the item's tabs; the EPG screen goes on the back stack over the
        // home.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, EpgFragment.newInstance(leftMenuItem.tabs[tabIndex], epgChannelUid), EpgFragment.TAG)
            .addToBackStack(null)
            .commit()
    }

    override fun openMovieOrSeriesDetails(videoItem: VideoItem?, channel: Channel?) {
        // Both values are needed; if either is null the details are not shown.
        if (videoItem != null && channel != null) router.showInfo(channel, videoItem)
    }

    override fun removeExtras(vararg keys: String?) {
        // Null keys are skipped; the extras come off the current intent, which onNewIntent keeps
        // up to date.
        keys.filterNotNull().forEach { intent.removeExtra(it) }
    }

    override fun selectChannel(channel: Channel?) {
        channel?.let { playChannel(it) }
    }

    override fun selectMovie(videoItem: VideoItem?, channel: Channel?) {
        if (videoItem != null && channel != null) play(PlaybackArgs.createMovie(videoItem, channel))
    }

    override fun selectEpisode(videoItemsArray: Array<VideoItem>?, index: Int, seriesByEpisode: VideoItem?) {
        // The channel comes from the series item; with no series or no channel, nothing plays.
        val channel = seriesByEpisode?.channel ?: return
        videoItemsArray?.let { play(PlaybackArgs.createEpisode(it.toList(), index, channel, seriesByEpisode)) }
    }

    override fun selectLiveEvent(channel: Channel?, video: VideoItem?, privateChatId: String?) {
        // Both the channel and the video are needed; otherwise nothing plays.
        if (channel != null && video != null) play(PlaybackArgs.createLiveEvent(video, channel, privateChatId))
    }

    companion object {
        /** The PlaybackArgs of the playback screen's intent. */
        const val EXTRA_PLAYBACK_ARGS = "playback_args"
        /**
         * Results under this code and REQUEST_EPG_BUNDLES are passed on to fragments by
         * onActivityResult.
         */
        const val REQUEST_CHAT_AUTH = 1086
        const val REQUEST_EPG_BUNDLES = 1097
        const val REQUEST_AUTH = 1098
        private const val FROM_MENU = "from_menu"
        /**
         * The tab template that marks the home's discover page.
         */
        private const val TEMPLATE_DISCOVER = "discover"
        /**
         * The category the discover page opens with when no tab has the discover template.
         */
        private const val DEFAULT_CATEGORY = "home"
    }
}
