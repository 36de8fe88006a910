/*
 * Hosts the TV browse screen and turns context-menu choices into navigation and playback. onCreate
 * injects dependencies and shows MainFragment; onStart subscribes to the menu router's show-menu
 * stream and its event stream, and onStop and onDestroy end those subscriptions. Movie and series
 * info open the details screen, and live-event info opens an inactive-event screen. Play and
 * Resume on a series first load its episodes to pick one. Every playable choice ends in playVideo
 * and then startVideoActivity, which caches the video and channel before launching the player with
 * their ids.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.LoadUrlException;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.FailedReason;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.SeriesProgressState;
import co.cytero.core.ui.viewmodel.bundles.BundleArgs;
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata;
import co.cytero.tvapp.domain.bundle.BundleTvDelegate;
import co.cytero.tvapp.ui.activity.BundlesActivity;
import co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment;
import co.cytero.tvapp.ui.liveevent.LiveEventInactiveFragment;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.IRouter;
import co.cytero.videoapp.ui.IRouterActivity;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterTVImpl;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class MainActivity extends FragmentActivity implements IRouterActivity {

    @Inject
    MenuRouter menuRouter;
    @Inject
    IHistoryProgressRepository historyProgressRepository;
    @Inject
    public IDataRepository mDataRepository;
    @Inject
    public ICacheRepository mCacheRepository;
    @Inject
    public BundleTvDelegate bundleTvDelegate;

    private Fragment mBrowseFragment;
    /**
     * Built in the constructor, so getRouter can return it before onCreate has run.
     */
    private MainRouter mRouter;
    /**
     * Holds the two menu subscriptions from onStart and any in-flight episode loads; it is cleared
     * in onStop so each onStart subscribes afresh without doubling handlers.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MainActivity() {
        mRouter = new MainRouterTVImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_main);
        // Runs after setContentView but before onStart, which is the first place menuRouter and
        // the repositories are read.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        // A new MainFragment is made on every onCreate, and replace removes whatever
        // frame_container already holds.
        mBrowseFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, mBrowseFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Two subscriptions: the first stacks the context-menu guided fragment when a menu is
        // requested, and the second acts on the chosen option. Both observe on the main thread
        // because they touch fragments and start activities.
        disposables.addAll(menuRouter.getShowMenu()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(unit -> GuidedStepSupportFragment.add(getSupportFragmentManager(),
                    ContextMenuGuidedFragment.newInstance())),
        Observable.wrap(menuRouter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            event -> {
                // Close the open context menu before handling the selected option.
                GuidedStepSupportFragment currentGuidedStepFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
                // The inclusive flag pops the menu fragment itself too. Events are expected only while a
                // guided-step menu is current.
                currentGuidedStepFragment.popBackStackToGuidedStepSupportFragment(currentGuidedStepFragment.getClass(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                if (event instanceof MenuRouter.Event.ShowAuth) {
                    mRouter.showAuthScreen("browse", false, 1098);
                } else if (event instanceof MenuRouter.Event.ShowInfo) {
                    // getGroup is cast to Channel, so a group of any other type throws
                    // ClassCastException here.
                    VideoItem video = ((MenuRouter.Event.ShowInfo) event).getVideo().getVideoItem();
                    Channel channel = (Channel) ((MenuRouter.Event.ShowInfo) event).getVideo().getGroup();

                    Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                    // Movies and series open DetailsActivity with the same extras except itemType.
                    // Live events replace the whole content view with a back-stack entry, so Back
                    // returns here. Any other kind of video does nothing.
                    if (video.isMovie()) {
                        intent.putExtra("channel", channel);
                        intent.putExtra("itemType", "movie");
                        intent.putExtra("item", video);
                        startActivity(intent);
                    } else if (video.isSeries()) {
                        intent.putExtra("channel", channel);
                        intent.putExtra("itemType", "series");
                        intent.putExtra("item", video);
                        startActivity(intent);
                    } else if (video.isLiveEvent()) {
                        // The live-event fragment is given only the channel id and video uid, and
                        // both objects are cached before it is shown.
                        mCacheRepository.putItem(video);
                        mCacheRepository.putItem(channel);

                        getSupportFragmentManager().beginTransaction()
                            .addToBackStack(LiveEventInactiveFragment.class.getName())
                            .replace(android.R.id.content, LiveEventInactiveFragment.newInstance(channel.getChannelId(), video.getUid()))
                            .commit();

                    }
                } else if (event instanceof MenuRouter.Event.Play) {
                    VideoItem video = ((MenuRouter.Event.Play) event).getVideo().getVideoItem();
                    Channel channel = (Channel) ((MenuRouter.Event.Play) event).getVideo().getGroup();
                    // Play on a series starts its first episode: for a grid [[e1, e2], [e3]],
                    // episodes[0][0] picks e1.
                    if (((MenuRouter.Event.Play) event).getVideo().isSeries()) {
                        disposables.add(
                            mDataRepository.getSeriesEpisodes(video.getUid())
                                .map(episodes -> episodes[0][0])
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(episode -> playVideo(channel, episode), this::onEpisodesLoadFailed));
                    } else {
                        playVideo(channel, video);
                    }
                } else if (event instanceof MenuRouter.Event.Resume) {
                    VideoItem video = ((MenuRouter.Event.Resume) event).getVideo().getVideoItem();
                    Channel channel = (Channel) ((MenuRouter.Event.Resume) event).getVideo().getGroup();
                    if (((MenuRouter.Event.Resume) event).getVideo().isSeries()) {
                        // Read once, before the load starts, and cast to the series form of the
                        // progress state.
                        SeriesProgressState progressState = (SeriesProgressState) historyProgressRepository.getProgressState(video);

                        disposables.add(
                            mDataRepository.getSeriesEpisodes(video.getUid())
                                .map(episodes -> {
                                    VideoItem episode = episodes[0][0];
                                    if (progressState != null) {
                                        for (VideoItem[] videos : episodes) {
                                            for (VideoItem videoItem : videos) {
                                                if (videoItem.getUid().equals(progressState.getId()))
                                                    episode = videoItem;
                                            }
                                        }
                                    }
                                    return episode;
                                })
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(episode -> playVideo(channel, episode), this::onEpisodesLoadFailed));
                    } else {
                        playVideo(channel, video);
                    }
                }
            }));
    }

    @Override
    protected void onStop() {
        // clear drops the current subscriptions but keeps the container usable for the next
        // onStart.
        disposables.clear();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // dispose is final: anything added afterwards is disposed at once.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public IRouter getRouter() {
        return mRouter;
    }

    /** A series whose episodes could not be loaded, or that has none, plays nothing. */
    private void onEpisodesLoadFailed(Throwable throwable) {
        AlertHelper.toast(this, R.string.error_loading_video);
    }

    /**
     * Live events chosen elsewhere go straight to playback, with no details screen.
     */
    public void onLiveEventSelected(Channel channel, VideoItem video) {
        playVideo(channel, video);
    }

    public void playVideo(Channel channel, VideoItem videoItem) {
        // The access-type check ignores case. An anonymous session only records a failed-playback
        // event with the PRIVATE reason, and the player is started in every case.
        if ("requires login".equalsIgnoreCase(videoItem.getAccessType())) {
            if(Session.getInstance().isAnonymous()) {
                AnalyticsHelper.failedPlayback(videoItem, channel, FailedReason.PRIVATE);
            }
        }
        startVideoActivity(channel, videoItem);
    }

    public void startVideoActivity(Channel channel, VideoItem video) {
        // The intent carries only ids and the thumbnail, and the full video and channel objects
        // are cached just before launch.
        mCacheRepository.putItem(video);
        mCacheRepository.putItem(channel);

        Intent intent = new Intent(MainActivity.this, VideoExampleActivity.class);
        // A single video or a dynamic channel
        if (video.isVideo() || channel.isDynamic()) {
            intent.putExtra("isVideo", true);
        }
        // This is an episode
        if (video.isEpisode()) {
            intent.putExtra("seriesUid", video.getSeriesUid());
        }
        intent.putExtra("videoUid", video.getUid());
        intent.putExtra("channelId", channel.getChannelId());
        intent.putExtra("thumbnail", video.getThumbnail());
        startActivity(intent);
    }

    /**
     * Does nothing unless the delegate can handle bundled-video errors. Movies and live events
     * pass their own title and episodes pass their series title. A null videoItem or any other
     * kind passes a null title into ContentMetadata.
     */
    public void showSubscriptionScreen(LoadUrlException.PaymentRequired.Bundle bundle, VideoItem videoItem) {
        if (bundleTvDelegate.canHandleBundledVideoError()) {
            String videoTitle = null;
            if (videoItem != null) {
                if (videoItem.isMovie() || videoItem.isLiveEvent()) {
                    videoTitle = videoItem.getTitle();
                } else if (videoItem.isEpisode()){
                    videoTitle = videoItem.getSeriesData().getTitle();
                }
            }
            BundlesActivity.Companion.show(
                    this,
                    new BundleArgs(
                            bundle.getBundleIds(),
                            bundle.getRecommendedBundleId(),
                            bundle.getProductIds(),
                            bundle.getVideoId(),
                            new ContentMetadata(videoTitle)
                    ));
        }
    }
}
