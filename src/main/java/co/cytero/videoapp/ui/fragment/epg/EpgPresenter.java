/*
 * Drives the live-channel guide screen. It loads guide data for one category, keeps one channel
 * selected, resolves that channel's play URL and starts the shared local player, and manages the
 * fullscreen info overlay according to orientation. onAttached and onShown build Rx chains that
 * are disposed on detach or hide, and onShown needs setEpgRefresher to have been called first,
 * since the time ticks and data handling read epgRefresher. selectedLiveChannel and playUrl are
 * written by the URL chain and read by the replay, subscription and settings paths. A purchase
 * result reported through notifyBundlesPurchaseResult either repeats the URL request or shows an
 * error on the next show.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.ViewGroup;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.api.model.Thumbnail;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.entity.ChannelId;
import co.cytero.core.data.entity.ChannelInfoEntity;
import co.cytero.core.data.entity.EpgChannelId;
import co.cytero.core.data.entity.PlayingVideoEntity;
import co.cytero.core.data.entity.VideoId;
import co.cytero.core.data.entity.VideoInfoEntity;
import co.cytero.core.data.epg.PlayUrlProvider;
import co.cytero.core.data.playback.LocalPlaybackController;
import co.cytero.core.data.playback.PlaybackController;
import co.cytero.core.data.playback.player.LocalVideoPlayer;
import co.cytero.core.data.video.UrlData;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.di.AppComponent;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel;
import co.cytero.videoapp.ui.base.BasePresenter;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.viewmodel.playback.settings.Settings;
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory;
import co.cytero.videoapp.viewmodels.ToolbarViewModel;

import com.google.android.exoplayer2.ui.PlayerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import tv.powr.core.data.entity.playback.ads.VideoAdsInfo;

public class EpgPresenter extends BasePresenter<MainRouter> {

    /**
     * Overlay states. GONE is forced in portrait; VISIBLE and COLLAPSED auto-hide to HIDDEN after
     * 5 s; EXPANDED is entered by the info button, never auto-hides and is collapsed by back.
     */
    public enum FullscreenInfoState {
        GONE, HIDDEN, VISIBLE, COLLAPSED, EXPANDED
    }

    public interface View {

        void restartChannelsVideo(LiveChannel channel);

        void showLoadingVideoProgress();

        void hideLoadingVideoProgress();

        void showLoadingProgress();

        void hideLoadingProgress();

        void refreshData(EpgModel model);

        void refreshCurrentTime(String timeString);

        void refreshNavigationModel(boolean portraitMode);

        void refreshTimes();

        Context getApplicationContext();

        void refreshVideoSurfaceVisibility(int visibility);

        void refreshVideoSurfaceContainer(boolean portraitMode);

        void displayPortraitViews(boolean portraitMode);

        void scrollToPosition(int position);

        void clearError();

        void showThumbnail();

        void hideThumbnail();

        void timeChangedEverySecond(long currentTime);

        void showError(int errorText);
        /**
         * The state passed here is GONE whenever portraitMode is true at the time the overlay
         * state is emitted.
         */
        void refreshFullscreenInfo(LiveChannel.IntervalEntry entry, FullscreenInfoState fullscreenInfoState);

        PlayerView getCyteroPlayerView();

        /**
         * When true, onHide stops the player instead of handing it over through
         * handleUiDisconnected.
         */
        boolean isSkipRunningAudioService();

        void setKeepScreenOn(boolean keepScreenOn);

        ViewGroup getRoot();
    }

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public PlayUrlProvider playUrlProvider;

    @Inject public SessionTypeSource sessionTypeSource;

    @Inject LocalPlaybackController localPlaybackController;

    private static final long AUTO_HIDE_DELAY_SECONDS = 5;
    /**
     * True once guide data is on screen, or at show time if a channel is already selected; reset
     * to false on hide so the next show emits it again.
     */
    private final BehaviorSubject<Boolean> dataVisibilityState = BehaviorSubject.createDefault(false);
    /**
     * Has no initial value but is read with getValue() and unboxed, so updateOrientation must run
     * before any overlay state reaches those reads.
     */
    private final BehaviorSubject<Boolean> portraitMode = BehaviorSubject.create();
    /**
     * Holds the selected channel and position, the current entry and the time ticks; being a final
     * field, the selection survives hide and show.
     */
    private final EpgStateHandler mEpgStateHandler = new EpgStateHandler();
    /**
     * A true value lets the switchMap chain re-request the URL for the already loaded channel;
     * that chain then pushes false, so each true acts once.
     */
    private final BehaviorSubject<Boolean> refreshSignal = BehaviorSubject.create();
    /** A purchase result that no show has handled yet. */
    private boolean purchaseResultPending = false;
    /**
     * Starts at GONE; the portrait/landscape chain in onShown sets the real starting state.
     */
    private BehaviorSubject<FullscreenInfoState> fullscreenInfoState = BehaviorSubject.createDefault(FullscreenInfoState.GONE);
    private final CompositeDisposable configurationChangeDisposable = new CompositeDisposable();

    private final Category category;
    private final View view;
    /**
     * Channel to preselect after the first data load; cleared after one attempt whether or not it
     * was found.
     */
    private String selectedChannelId;
    private EpgRefresher epgRefresher;
    /**
     * Last resolved URL; null after a URL error or a session change. Used to restart playback when
     * the screen is shown again.
     */
    private String playUrl;
    /**
     * Channel whose URL was last requested, which can lag behind the handler's selection until the
     * URL chain runs.
     */
    private CategoryLiveChannel selectedLiveChannel;

    private final ToolbarViewModel toolbarViewModel;
    private final SettingsViewModelFactory settingsViewModelFactory;

    public EpgPresenter(View view, Category category, String selectedChannelId, ToolbarViewModel toolbarViewModel) {
        this.view = view;
        this.category = category;
        this.selectedChannelId = selectedChannelId;
        this.toolbarViewModel = toolbarViewModel;

        // The application context must be an CyteroApplication. Injection runs here, so the
        // @Inject fields are set once the constructor returns.
        final AppComponent appComponent = ((CyteroApplication) view.getApplicationContext()).getAppComponent();
        // The factory needs only the component, so it is built before injection sets the @Inject
        // fields.
        settingsViewModelFactory = new SettingsViewModelFactory.Impl(appComponent);
        appComponent.inject(this);
    }

    /**
     * Example: with false while the subscription screen covers this one, the flag stays set, and
     * the next onShown sees the replayed false and shows the subscription error once.
     */
    public void notifyBundlesPurchaseResult(boolean success) {
        purchaseResultPending = true;
        refreshSignal.onNext(success);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // distinctUntilChanged lets the first value through, so this runs once after each attach
        // and then on every change between anonymous and signed-in.
        disposeOnDetached(sessionTypeSource.getSessionType().
                map(type -> type.isAnonymous()).
                distinctUntilChanged().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(isAnonymous -> {
                    localPlaybackController.stopLocalPlayer();
                    // Clearing both makes the next selection, even of the same channel, request a
                    // fresh URL.
                    selectedLiveChannel = null;
                    playUrl = null;
                }, DPLog::e));
    }

    @Override
    public void onShown() {
        super.onShown();

        final LocalVideoPlayer player = localPlaybackController.getPlayer();

        // Binds the shared player to this screen's view; onHide unbinds it with null.
        view.getCyteroPlayerView().setPlayer(player.getPlayer());

        view.setKeepScreenOn(true);

        disposeOnHide(toolbarViewModel.onToolbarViewClicked()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    if (id == R.id.btn_player_settings) {
                        settingsClicked();
                    }
                }));

        // Pushed before the overlay chains below subscribe, so their portraitMode.getValue() reads
        // see a value.
        updateOrientation(
                view.getApplicationContext().getResources().getConfiguration().orientation);
        disposeOnHide(localPlaybackController.getState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaybackStateChanged));

        // Debounce keeps only a state that stayed unchanged for 5 s; only VISIBLE and COLLAPSED
        // are then hidden. It fires on the main thread, where the user's changes are pushed too.
        disposeOnHide(fullscreenInfoState
                .debounce(AUTO_HIDE_DELAY_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .filter(fullscreenInfoState ->
                        fullscreenInfoState == FullscreenInfoState.VISIBLE ||
                                fullscreenInfoState == FullscreenInfoState.COLLAPSED)
                .subscribe(fullscreenInfoState ->
                        this.fullscreenInfoState.onNext(FullscreenInfoState.HIDDEN)));

        // Each overlay state pairs with the latest current entry; the portrait check is taken when
        // a state is emitted, and the portrait chain below pushes a new state on every orientation
        // change, so the pair is recomputed.
        disposeOnHide(Observable.combineLatest(
                mEpgStateHandler.onCurrentEntryChanged(),
                fullscreenInfoState.map(fullscreenInfoState -> portraitMode.getValue() ? FullscreenInfoState.GONE : fullscreenInfoState),
                Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entryAndState ->
                        view.refreshFullscreenInfo(
                                entryAndState.first,
                                entryAndState.second
                        )));

        // An orientation change resizes the video container, updates navigation and resets the
        // overlay: GONE in portrait, VISIBLE in landscape, which then auto-hides. Portrait views
        // are shown only when the screen is in portrait and data is visible.
        disposeOnHide(
                Observable.combineLatest(
                        portraitMode.distinctUntilChanged()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(portrait -> {
                                    view.refreshVideoSurfaceContainer(portrait);
                                    view.refreshNavigationModel(portrait);
                                    fullscreenInfoState.onNext(portrait ? FullscreenInfoState.GONE : FullscreenInfoState.VISIBLE);
                                }),
                        dataVisibilityState
                                .distinctUntilChanged()
                                .doOnNext(dataVisible -> view.refreshVideoSurfaceVisibility(dataVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE)),
                        (portrait, dataVisible) -> portrait && dataVisible)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(view::displayPortraitViews));

        // Two calendars reused on every tick to compare minutes. Example: ticks at 10:15:59 and
        // 10:16:00 differ in minute and pass; ticks within 10:16 are dropped. So the clock text
        // and the reload check run once a minute, while timeChangedEverySecond runs on every tick.
        final Calendar currentTimeCalendar = Calendar.getInstance();
        final Calendar previousTimeCalendar = Calendar.getInstance();
        disposeOnHide(mEpgStateHandler.onCurrentTimeSubjectChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(view::timeChangedEverySecond)
                .observeOn(Schedulers.computation())
                .distinctUntilChanged((time1, time2) -> {
                    currentTimeCalendar.setTimeInMillis(time1);
                    previousTimeCalendar.setTimeInMillis(time2);
                    final int minute1 = currentTimeCalendar.get(Calendar.MINUTE);
                    int minute2 = previousTimeCalendar.get(Calendar.MINUTE);
                    return minute1 == minute2;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(currentTime -> {
                    // reload the guide once 31 minutes have passed since its start time
                    if (currentTime - epgRefresher.getStartTime() > 1860000L) {
                        // A background reload: no spinner, and empty or failed results leave the
                        // shown data unchanged.
                        requestChannels(false);
                    }
                })
                .map(TimesUtils::formatEpgCurrentTime)
                .subscribe(view::refreshCurrentTime));

        // Only the first value seen after a show counts; a replayed or new false shows the
        // subscription error, once for each purchase result (not for the reset after a true).
        disposeOnHide(refreshSignal.take(1)
                .filter(success -> purchaseResultPending)
                .doOnNext(success -> purchaseResultPending = false)
                .filter(success -> !success)
                .subscribe(success -> {
                    onPlaybackFailed(R.string.subscriptions_for_channel_title);
                }, DPLog::e));

        // On re-show, the first selected channel restarts the previously resolved URL for
        // selectedLiveChannel, because the chain below drops a channel that is already loaded.
        disposeOnHide(mEpgStateHandler.onSelectedChannelChanged()
                .take(1)
                .filter(channel -> playUrl != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                    view.restartChannelsVideo(channel.getChannel());
                    localPlaybackController.startPlayVideo(createVideoViewData(playUrl, selectedLiveChannel.getChannel()), 0L, true);
                }, DPLog::e));

        disposeOnHide(mEpgStateHandler.onSelectedChannelChanged()
                .switchMap(channel -> refreshSignal.filter(b -> b)
                        .doOnNext(b -> refreshSignal.onNext(false))
                        .startWith(false)
                        .filter(refresh -> selectedLiveChannel == null ||
                                !channel.getChannel().channelId.equals(selectedLiveChannel.getChannel().channelId) ||
                                refresh)
                        .map(s -> channel))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(channel -> {
                    // The old stream stops and selectedLiveChannel is set before the URL request,
                    // because handleUrlResult reads selectedLiveChannel.
                    localPlaybackController.stopLocalPlayer();
                    selectedLiveChannel = channel;
                    view.clearError();
                    view.showLoadingVideoProgress();
                })
                .switchMapSingle(channel -> playUrlProvider.providePlayUrl(new EpgChannelId(channel.getChannel().channelId)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUrlResult, DPLog::e));

        disposeOnHide(localPlaybackController.getPlayer().getError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> onPlaybackFailed(R.string.epg_playback_failed)));

        // Shadows the field and reads the handler's selection. A selection means guide data was
        // loaded in an earlier show, so data is shown at once; without one, a load with a spinner
        // starts.
        final CategoryLiveChannel selectedLiveChannel = mEpgStateHandler.getSelectedLiveChannel();
        if (selectedLiveChannel == null) {
            requestChannels(true);
        }
        dataVisibilityState.onNext(selectedLiveChannel != null);

        // The handler is started after every chain above has subscribed, so its first emissions
        // reach them.
        localPlaybackController.handleUiConnected();
        mEpgStateHandler.onShown();
    }

    private static PlaybackController.VideoViewData createVideoViewData(String playUrl, LiveChannel channel) {
        // A single URL with default options and no extra view data.
        final UrlData urlData = new UrlData(new UrlData.Url(playUrl, null), false, null);
        final PlayingVideoEntity playingVideoEntity = createPlayingVideoEntity(channel);
        return new PlaybackController.VideoViewData(urlData, playingVideoEntity, null);
    }

    private static PlayingVideoEntity createPlayingVideoEntity(LiveChannel channel) {
        // Both the video id and the channel id are built from the channel's id, and the ads info
        // is empty.
        final VideoInfoEntity videoInfoEntity = new VideoInfoEntity(
                new VideoId(channel.channelId),
                channel.name,
                null,
                Long.MAX_VALUE,
                new Thumbnail.Fixed(channel.thumbnails.get()),
                new VideoAdsInfo(null, null, null, null));

        final ChannelInfoEntity channelInfoEntity = new ChannelInfoEntity(
                new ChannelId(channel.channelId),
                channel.name,
                null);
        return new PlayingVideoEntity.LiveChannel(
                videoInfoEntity,
                channelInfoEntity
        );
    }

    @Override
    public void onHide() {
        super.onHide();

        mEpgStateHandler.onHide();

        view.getCyteroPlayerView().setPlayer(null);

        view.setKeepScreenOn(false);

        // With a channel loaded and the view not skipping the audio service, playback is handed
        // over through handleUiDisconnected; otherwise it stops.
        if (selectedLiveChannel != null && !view.isSkipRunningAudioService()) {
            localPlaybackController.handleUiDisconnected();
        } else {
            localPlaybackController.stopLocalPlayer();
        }
        dataVisibilityState.onNext(false);
    }

    public void selectChannel(CategoryLiveChannel channel, int position) {
        // Only updates the handler; playback follows through the onSelectedChannelChanged chain.
        mEpgStateHandler.setSelectedLiveChannel(channel, position);
    }

    public boolean isSamePositionSelected(int position) {
        return position == mEpgStateHandler.getSelectedPosition();
    }

    public void onPlaybackStateChanged(PlaybackController.State playbackState) {
        // Buffering shows progress. Pausing also reports the channel as prepared, then falls
        // through to hide progress and thumbnail like any other state.
        switch (playbackState) {
            case Buffering:
                view.showLoadingVideoProgress();
                break;
            case Pausing:
                mEpgStateHandler.handleChannelPreparedEvent();
            default:
                view.hideLoadingVideoProgress();
                view.hideThumbnail();
                break;
        }
    }


    /**
     * needToShowDialog is true for the first load, with a spinner and an error toast on an empty
     * or failed result, and false for the once-a-minute reload, which stays silent. Disposed on
     * detach, so a load in flight still completes after hide.
     */
    private void requestChannels(final boolean needToShowDialog) {
        if (needToShowDialog) {
            view.showLoadingProgress();
        }
        disposeOnDetached(mDataRepository.loadEpg(category.getId())
                .map(getEpgResponse -> new EpgModel(getEpgResponse.categories, getEpgResponse.liveChannels))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(epgModel -> {
                    if (needToShowDialog) {
                        view.hideLoadingProgress();
                    }
                    // An empty result keeps the current data and selection.
                    if (epgModel.getItems().size() != 0) {
                        handleData(epgModel);
                    } else if (needToShowDialog) {
                        AlertHelper.toastCenter(view.getApplicationContext(), R.string.epg_requesting_error);
                    }
                }, e -> {
                    DPLog.et(CoreLogTags.API, e);
                    if (needToShowDialog) {
                        view.hideLoadingProgress();
                    }
                    if (needToShowDialog) {
                        AlertHelper.toastCenter(view.getApplicationContext(), R.string.epg_requesting_error);
                    }
                }));
    }


    /**
     * Start and end dates are refreshed first so modifyList works on the new window; a parse
     * failure gives that one channel an empty modified list. The selection is kept only if a
     * channel matches both channel id and category id. Example: selected channel 7 in category 2,
     * and the new list has it at index 5, so index 5 is selected; if channel 7 exists only in
     * category 3, the first channel is selected.
     */
    private void handleData(EpgModel epgModel) {
        epgRefresher.refreshStartAndEndDates();
        for (Object entity : epgModel.getItems()) {
            if (entity instanceof CategoryLiveChannel) {
                LiveChannel liveChannel = ((CategoryLiveChannel) entity).getChannel();
                if (liveChannel.epg != null) {
                    try {
                        liveChannel.epg.modifiedEntries = epgRefresher.modifyList(liveChannel.epg.entries);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        liveChannel.epg.modifiedEntries = new ArrayList<>();
                    }
                }
            }
        }
        CategoryLiveChannel selectedLiveChannel = mEpgStateHandler.getSelectedLiveChannel();
        boolean selectedHandled = false;
        if (selectedLiveChannel != null) {
            for (Object entity : epgModel.getItems()) {
                if (entity instanceof CategoryLiveChannel) {
                    CategoryLiveChannel channel = (CategoryLiveChannel) entity;
                    if (selectedLiveChannel.getChannel().channelId.equals(channel.getChannel().channelId)
                            && selectedLiveChannel.getCategoryId().equals(channel.getCategoryId())) {
                        selectedHandled = true;
                        // Re-points the handler to the new object and index, so the old list's
                        // entry is no longer held.
                        mEpgStateHandler.setSelectedLiveChannel(channel, epgModel.getItems().indexOf(entity));
                        break;
                    }
                }
            }
        }
        if (!selectedHandled) {
            selectFirstChannel(epgModel);
        }
        onDataReceived(epgModel);
    }

    private void selectFirstChannel(EpgModel model) {
        // Items of other types are skipped; with no channel in the list, the selection stays
        // unchanged.
        for (Object entity : model.getItems()) {
            if (entity instanceof CategoryLiveChannel) {
                mEpgStateHandler.setSelectedLiveChannel((CategoryLiveChannel) entity, model.getItems().indexOf(entity));
                break;
            }
        }
    }

    private void onDataReceived(EpgModel epgModel) {
        view.refreshData(epgModel);
        dataVisibilityState.onNext(true);
        view.refreshTimes();
        epgRefresher.refreshArrowPosition();

        // The first item whose channel id matches is selected, whatever its category; the id is
        // then cleared so later reloads keep the user's choice.
        if (selectedChannelId != null) {
            for (int i = 0; i < epgModel.getItems().size(); i++) {
                final Object item = epgModel.getItems().get(i);
                if (item instanceof CategoryLiveChannel) {
                    if (selectedChannelId.equals(((CategoryLiveChannel) item).getChannel().channelId)) {
                        selectChannel((CategoryLiveChannel) item, i);
                        view.scrollToPosition(i);
                        break;
                    }
                }
            }
            selectedChannelId = null;
        }
    }

    @Override
    public void onDetached() {
        // The refresher is disposed before the base class disposes the detach-scoped chains.
        epgRefresher.dispose();
        super.onDetached();
    }

    public EpgRefresher getEpgRefresher() {
        return epgRefresher;
    }

    public void setEpgRefresher(EpgRefresher epgRefresher) {
        this.epgRefresher = epgRefresher;
    }

    public void onCLickChangeFullscreenDisplayState() {
        // Landscape only. Any state other than HIDDEN, including EXPANDED, becomes HIDDEN; HIDDEN
        // becomes COLLAPSED, which auto-hides again after 5 s.
        if (!portraitMode.getValue()) {
            fullscreenInfoState.onNext(fullscreenInfoState.getValue() != FullscreenInfoState.HIDDEN ? FullscreenInfoState.HIDDEN : FullscreenInfoState.COLLAPSED);
        }
    }

    public void onCLickInfoBtn() {
        // Toggles between EXPANDED and COLLAPSED; in portrait the overlay chain still maps the
        // result to GONE.
        fullscreenInfoState.onNext(fullscreenInfoState.getValue() != FullscreenInfoState.EXPANDED ? FullscreenInfoState.EXPANDED : FullscreenInfoState.COLLAPSED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    private void updateOrientation(int orientation) {
        final boolean orientationIsPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        portraitMode.onNext(orientationIsPortrait);
    }

    private void onPlaybackFailed(int msgRes) {
        view.hideLoadingVideoProgress();
        view.showError(msgRes);
    }

    /**
     * Success stores the URL and starts playback at position 0. Any error clears the URL.
     * Unavailable and unlisted errors show the failure message; BundlesRequired opens the
     * subscription screen for the loaded channel when a router is attached, and the outcome comes
     * back through notifyBundlesPurchaseResult.
     */
    public void handleUrlResult(PlayUrlProvider.PlayUrlResult result) {
        if (result instanceof PlayUrlProvider.PlayUrlResult.Success) {
            playUrl = ((PlayUrlProvider.PlayUrlResult.Success) result).getUrl();
            view.restartChannelsVideo(selectedLiveChannel.getChannel());
            localPlaybackController.startPlayVideo(createVideoViewData(playUrl, selectedLiveChannel.getChannel()), 0L, true);
        } else if (result instanceof PlayUrlProvider.PlayUrlResult.Error) {
            playUrl = null;
            if (result instanceof PlayUrlProvider.PlayUrlResult.Error.Unavailable) {
                onPlaybackFailed(R.string.epg_playback_failed);
            } else if (result instanceof PlayUrlProvider.PlayUrlResult.Error.BundlesRequired) {
                view.hideLoadingVideoProgress();
                final PlayUrlProvider.PlayUrlResult.Error.BundlesRequired bundlesRequired = (PlayUrlProvider.PlayUrlResult.Error.BundlesRequired) result;
                MainRouter router = getRouter();
                if (router != null) {
                    router.showSubscriptionScreen(
                            bundlesRequired.getBundleIds(),
                            Collections.emptyList(),
                            selectedLiveChannel.getChannel().channelId,
                            null,
                            1097);
                }
            } else {
                onPlaybackFailed(R.string.epg_playback_failed);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An expanded overlay is collapsed first and consumes the back press.
        if (fullscreenInfoState.getValue() == FullscreenInfoState.EXPANDED) {
            fullscreenInfoState.onNext(FullscreenInfoState.COLLAPSED);
            return true;
        }
        return super.onBackPressed();
    }

    void settingsClicked() {
        // Only with a loaded channel. The settings view model is disposed on a configuration
        // change or on hide, whichever comes first.
        if (selectedLiveChannel != null) {
            final LiveChannel channel = selectedLiveChannel.getChannel();

            final Settings.ViewModel settings = settingsViewModelFactory.createSettings(
                    new Settings.View.Impl(view.getRoot()),
                    createPlayingVideoEntity(channel));

            disposeOnConfigurationChange(settings);
            disposeOnHide(settings);
        }
    }
}
