/*
 * Shows the details screen for one video item and keeps its header, extras, play button label and
 * watch-later state in step with that item. The view model's item stream feeds movieSubject, and
 * the header, extras, progress and watch-later streams all read from it. Every subscription goes
 * into a per-view CompositeDisposable that is created in onCreateView and disposed in
 * onDestroyView. Play and trailer clicks publish to an activity-scoped SelectionViewModel, and
 * unless playbackV2 is set the fragment hides itself when a playable item is selected. The
 * companion builds the argument Bundle and either re-shows the tagged instance or adds a new one.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.ApplicationSettings
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ShareUrlHelper

import com.gojuno.koptional.Some

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class MovieInfoFragment : BaseFragment() {

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var appSettings: ApplicationSettings

    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository

    @Inject
    lateinit var sessionSource: SessionTypeSource

    @Inject
    lateinit var watchLaterSource: WatchLaterSource

    @Inject
    lateinit var permissionsProvider: PermissionsProvider

    /**
     * The latest loaded item; it stays empty until the view model emits a Some, and click handlers
     * read it through value rather than subscribing.
     */
    private val movieSubject: BehaviorSubject<VideoItem> = BehaviorSubject.create()

    private lateinit var selectionViewModel: SelectionViewModel

    private lateinit var view: MovieActivityView

    private lateinit var viewModel: MovieActivityViewModel

    /**
     * Set in onCreateView and nulled in onDestroyView; while it is null, every add through ?.
     * silently does nothing.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /** The container that setupViewModel last subscribed into, so that it runs once per view. */
    private var viewModelSubscribedIn: CompositeDisposable? = null

    private var epgFragment: EpgFragment? = null

    /**
     * Written by handleProgress and read by the play listener, so it reflects the last item whose
     * progress was checked while visible.
     */
    private var progressState: IProgressState? = null

    /**
     * Does nothing until an item has loaded.
     */
    private val playButtonClickListener = View.OnClickListener {
        val movie = movieSubject.value ?: return@OnClickListener

        if (movie.hasSeries) {

            // A finished or missing progress passes a null id; if no season and position can be
            // resolved from the cached episodes, nothing is selected.
            val seasonWithPositionByProgress = movie.getSeasonWithPositionByProgress(
                cacheRepository.getSeriesEpisodes(movie.uid),
                progressState?.takeIf { !it.isFinished }?.id
            ) ?: return@OnClickListener

            selectionViewModel.selectItem(SelectedItem.selectEpisode(
                seasonWithPositionByProgress.first,
                seasonWithPositionByProgress.second,
                movie))

        } else {
            // Non-series items are selected together with the view model's channel rather than the
            // channel in the arguments.
            selectionViewModel.selectItem(SelectedItem.selectMovie(movie, viewModel.channel))
        }
    }

    /**
     * The container must exist before the observe calls, which add into it through ?. and would
     * otherwise be dropped; injection must also come first, since those calls read injected
     * fields.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_movie_details, container, false)

        this.view = MovieActivityView(view, childFragmentManager)

        // A fragment created without fillArguments fails here at once.
        val arguments = arguments ?: throw RuntimeException("Arguments shouldn't be null")

        val viewModelFactory = MovieActivityViewModelFactory(arguments)

        // Scoped to this fragment, so it survives configuration changes but not removal.
        viewModel = ViewModelProvider(this, viewModelFactory).get(
                MovieActivityViewModel::class.java
        )

        (activity?.application as CyteroApplication)
            .appComponent
            .inject(this)

        // Activity-scoped, so selections are shared with whatever else observes this
        // SelectionViewModel.
        selectionViewModel = ViewModelProvider(requireActivity()).get(SelectionViewModel::class.java)

        this.view.setPlayButtonClickListener(playButtonClickListener)
        this.view.actionBar.setNavigationOnClickListener { activity?.onBackPressed() }

        compositeDisposable = CompositeDisposable()

        observeSelectionViewModel()

        observeMovieInfo()

        observeTrailerButtonClicks()

        return view
    }

    /**
     * Acts only on a completed gate whose request code matches SHARE_MOVIE_INFO; the "series"
     * content type picks the series share link.
     */
    fun onParentalGateCompleted(isCompleted: Boolean, requestCode: Int) {
        if (isCompleted && requestCode == SHARE_MOVIE_INFO) {
            if (viewModel.contentType == "series") {
                ShareUrlHelper.shareSeriesDetails(
                        this,
                        viewModel.channel,
                        viewModel.movie
                )
            } else {
                ShareUrlHelper.shareMovieDetails(
                        this,
                        viewModel.channel,
                        viewModel.movie
                )
            }

        }
    }

    /**
     * Errors become an empty list, so a failed extras request neither breaks the zip below nor
     * ends the trailer stream.
     */
    private fun extrasSource(movie: VideoItem): Single<List<VideoItem>> {
        return (if (movie.isSeries || movie.hasSeries())
            mDataRepository.getSeriesExtras(movie.uid)
        else
            mDataRepository.getMovieExtras(movie.uid))
        .onErrorReturn { emptyList() }
    }

    private fun observeMovieInfo() {
        // distinctUntilChanged stops a re-emitted equal item from rebinding; switchMap drops the
        // permission stream of the previous item. The watch-later action is offered only for
        // movies when permission allows it. The extras stream binds with the channel from the
        // arguments. The last stream re-checks the current item on every watch-later content
        // change, so the menu state follows saves made anywhere.
        compositeDisposable?.addAll(

            movieSubject
                .distinctUntilChanged()
                .switchMap { item ->
                    permissionsProvider.isWatchLaterEnabled().map { watchLaterEnabled -> HeaderViewData(item, item.isMovie && watchLaterEnabled, watchLaterSource.isSaved(item.uid)) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    view::bindHeader,
                    DPLog::e),

            movieSubject
                .distinctUntilChanged()
                .switchMapSingle { item ->
                    Single.zip(
                        extrasSource(item),
                        if(item.isSeries || item.hasSeries) mDataRepository.getSeriesEpisodes(item.uid).onErrorReturnItem(emptyArray()) else Single.just(emptyArray())
                    ) { extras, episodes ->
                        item to extras
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { itemWitExtras ->
                        arguments?.apply {
                            // Reads the channel from the arguments each time, so it picks up
                            // arguments rewritten by show.
                            view.bindExtra(itemWitExtras.first, getChannelExtra(this), itemWitExtras.second)
                        }
                    },
                    DPLog::e),
            movieSubject.subscribeNoErrors(::handleProgress),

            view.menuClicks
                .filterTrue { it.itemId == R.id.watch_later }
                .withLatestFrom(movieSubject, sessionSource.sessionType, Function3 { _, item, sessionType ->
                    sessionType to item
                })
                .subscribeNoErrors { (sessionType, item) ->
                    when {
                        // Anonymous sessions are routed to the auth screen instead of toggling;
                        // nothing happens if the activity is not an IRouterActivity.
                        sessionType.isAnonymous -> {
                            val activity = activity
                            if (activity is IRouterActivity) {
                                (activity.router as MainRouter?)?.showAuthScreen("from_movie_info", false, 1099)
                            }
                        }
                        // Toggles: an already saved item is removed and any other item is saved.
                        watchLaterSource.isSaved(item.uid) -> watchLaterSource.remove(item)
                        else -> watchLaterSource.save(item)
                    }
                },

            watchLaterSource
                .content
                .mapToLatestFrom(movieSubject)
                .map { item ->
                    watchLaterSource.isSaved(item.uid)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeNoErrors(view::setWatchLaterSaved))
    }

    /**
     * Takes the current item, reloads its extras and keeps only trailers; the first trailer is
     * selected as a one-element extra list at index 0, and nothing happens when there is none.
     */
    private fun observeTrailerButtonClicks() {

        compositeDisposable?.add(
            view.trailerClicks
                .mapToLatestFrom(movieSubject)
                .switchMapSingle { movie ->
                    extrasSource(movie).map { all -> movie to all.filter { it.isTrailer } }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeNoErrors { movieAndTrailers -> if (movieAndTrailers.second.isNotEmpty()) { selectionViewModel.selectItem(SelectedItem.selectExtra(arrayOf(movieAndTrailers.second.first()), 0, movieAndTrailers.first)) } }
        )
    }

    /**
     * Hides rather than removes, so show can later reuse this instance.
     */
    fun hide() {
        activity?.supportFragmentManager?.beginTransaction()?.hide(this)?.commit()
    }

    override fun onResume() {
        super.onResume()

        val activity = activity ?: return

        // Null when the container holds anything other than an EpgFragment.
        epgFragment = activity.supportFragmentManager
            .findFragmentById(R.id.fragment_container) as? EpgFragment

        epgFragment?.handleOverlayVisibility(true)
    }

    override fun onPause() {
        super.onPause()

        // Undoes the overlay change made in onResume and drops the reference, so a later fragment
        // in the container is looked up afresh.
        epgFragment?.handleOverlayVisibility(false)

        epgFragment = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // handleProgress returns early while hidden, so in effect this refreshes the play label
        // only when the fragment is shown again.
        movieSubject.value?.also(::handleProgress)
    }

    private fun observeSelectionViewModel() {

        // Under playbackV2 the fragment does not hide itself on selection.
        if (appSettings.playbackV2) return

        val compositeDisposable = compositeDisposable ?: return

        compositeDisposable.add(
            selectionViewModel
                .onPublishItemSelected()
                .subscribe {
                    // Only playable selections hide the fragment; any other type, such as an
                    // unselect, is ignored.
                    when (it.type) {
                        SelectedItem.Type.Movie,
                        SelectedItem.Type.Episode,
                        SelectedItem.Type.Extra -> hide()
                        else -> { }
                    }
                }
        )
    }

    override fun onDestroyView() {
        // Disposing first means the unselect published below cannot reach this fragment's own
        // selection subscription, and no stream can write into the cleared view.
        compositeDisposable?.dispose()
        compositeDisposable = null
        selectionViewModel.selectItem(SelectedItem.unselect())
        view.clear()

        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new orientation on so the toolbar collapsing matches it.
        view.updateToolbarCollapsing(newConfig.orientation)
    }

    override fun getLoadingProgressView(): View? = null

    private fun setupViewModel() {
        // Compared by identity: each view gets a new container, so this runs once per view and
        // again after the view is recreated; with both null there is nowhere to subscribe.
        if (viewModelSubscribedIn === compositeDisposable) return
        viewModelSubscribedIn = compositeDisposable
        compositeDisposable?.addAll(

                viewModel.onMovieSubject().subscribe { item ->
                    DPLog.dt(LogTags.VIEW_MODEL, "Movie updated: [%s]", item)
                    // A None leaves the current item in place and only shows a toast.
                    if (item is Some) movieSubject.onNext(item.value)
                    else AlertHelper.toast(context, R.string.error_request_failed)
                },

                viewModel.isLoading().subscribe { isLoading ->
                    DPLog.it(LogTags.VIEW_MODEL, "IsLoading=$isLoading")
                    // The spinner appears only before the first item, so later reloads keep the
                    // loaded content on screen.
                    if (isLoading && !movieSubject.hasValue()) {
                        view.showLoading()
                    } else {
                        view.hideLoading()
                    }
                }
        )
    }

    /**
     * The label becomes resume for unfinished progress; otherwise, including finished progress, it
     * becomes play series or play movie.
     */
    fun handleProgress(videoItem: VideoItem) {

        if (isHidden) return

        progressState = historyProgressRepository.getProgressState(videoItem)

        // apply returns its non-null receiver, so the ?: branch runs only when the progress is
        // null or finished.
        progressState?.takeIf {
            !it.isFinished
        }?.apply {
            view.setPlayButtonTextResId(R.string.resume)
        } ?: if (videoItem.hasSeries) {
            view.setPlayButtonTextResId(R.string.play_series)
        } else {
            view.setPlayButtonTextResId(R.string.play_movie)
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)

        if (isVisible) {
            // The view model is subscribed the first time the fragment becomes visible with this
            // view. Those subscriptions are held until onDestroyView.
            setupViewModel()

            // Uses the view model's item and channel, not movieSubject, so it can report before
            // the item stream has emitted.
            AnalyticsHelper.goingToScreen(if (viewModel.movie.isSeries) {
                Screen.SeriesInfo(viewModel.movie.title ?: AnalyticsHelper.logNullTitle(viewModel.movie.uid), viewModel.movie.uid, viewModel.channel.channelId)
            } else {
                Screen.MovieInfo(viewModel.movie.title ?: AnalyticsHelper.logNullTitle(viewModel.movie.uid), viewModel.movie.uid, viewModel.channel.channelId)
            })
        }
    }

    companion object {
        /**
         * Request code that onParentalGateCompleted matches before sharing.
         */
        private const val SHARE_MOVIE_INFO = 5001

        private const val EXTRA_MOVIE = "movie"
        private const val EXTRA_CONTENT_TYPE = "content_type"
        private const val EXTRA_CHANNEL = "channel"

        @JvmStatic
        val FRAGMENT_TAG = "MovieInfo"

        private fun fillArguments(item: VideoItem, channel: Channel, arg: Bundle) {
            arg.putSerializable(EXTRA_MOVIE, item)
            arg.putSerializable(EXTRA_CHANNEL, channel)
            // getContentTypeExtra reads this value back and defaults to "movies" when it is
            // absent.
            arg.putString(EXTRA_CONTENT_TYPE, if (item.isSeries) {
                "series"
            } else {
                "movies"
            })
        }

        @JvmStatic
        fun show(activity: AppCompatActivity, channel: Channel, movie: VideoItem) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)

            // A hidden instance is reused: its Bundle is overwritten in place and the fragment is
            // shown again.
            if (fragment != null && fragment.isHidden) {
                fragment.arguments?.also { arguments -> fillArguments(movie, channel, arguments) }
                activity.supportFragmentManager.beginTransaction().show(fragment).commit()
            } else {
                // A visible instance is removed before a fresh one is added.
                fragment?.also { fr -> activity.supportFragmentManager.beginTransaction().remove(fr).commit() }
                // This block runs whether or not a fragment was found, so this branch always adds
                // a new instance.
                fragment.also {
                        val arg = Bundle().apply { fillArguments(movie, channel, this) }

                        val movieInfo = MovieInfoFragment().apply {
                            arguments = arg
                        }

                        // Added to the back stack under the tag, so back navigation pops it and
                        // findFragmentByTag finds it.
                        activity.supportFragmentManager
                            .beginTransaction()
                            .addToBackStack(FRAGMENT_TAG)
                            .add(R.id.fragment, movieInfo, FRAGMENT_TAG)
                            .commit()
                }
            }
        }

        @JvmStatic
        fun getMovieExtra(arguments: Bundle): VideoItem = arguments.getSerializable(EXTRA_MOVIE) as VideoItem

        @JvmStatic
        fun getContentTypeExtra(arguments: Bundle): String = arguments.getSerializable(EXTRA_CONTENT_TYPE)?.let { it as String } ?: "movies"

        @JvmStatic
        fun getChannelExtra(arguments: Bundle): Channel = arguments.getSerializable(EXTRA_CHANNEL) as Channel

        /**
         * Null when no fragment has the tag or it is of another type.
         */
        @JvmStatic
        fun findFragment(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? MovieInfoFragment
    }
}
