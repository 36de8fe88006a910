/*
 * Builds the PlaybackQueueController, not a PlaybacksController; the PlaybacksController is one of
 * seven inputs, alongside a VideoUrlProvider, a GlobalDisposable, a PlaybackChannelProvider, a
 * VideoInfoProvider, an AdsProvider and a SchedulersSet, all handed to
 * PlaybackModule.providePlaybacksController. The seven providers are saved at construction and
 * resolved in get, one lookup each per call, then passed through the static method that
 * null-checks the module's result. The AdsProvider input is the type built by the ads provider
 * factory in this package, and the resulting queue controller in turn feeds the ads controller
 * factory.
 */
package co.cytero.di.modules.app;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.playback.PlaybackChannelProvider;
import co.cytero.core.data.playback.PlaybackQueueController;
import co.cytero.core.data.playback.PlaybacksController;
import co.cytero.core.data.playback.VideoInfoProvider;
import co.cytero.core.data.playback.ads.AdsProvider;
import co.cytero.core.data.video.VideoUrlProvider;
import co.cytero.extenstions.rx2.GlobalDisposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PlaybackModule_ProvidePlaybacksControllerFactory implements Factory<PlaybackQueueController> {
    private final Provider<VideoUrlProvider> videoUrlProvider;

    private final Provider<GlobalDisposable> disposableProvider;

    /**
     * Provider of the PlaybacksController that is passed into the queue controller; it is an
     * input, not the type this class returns.
     */
    private final Provider<PlaybacksController> playbacksControllerProvider;

    private final Provider<PlaybackChannelProvider> playbackChannelProvider;

    private final Provider<VideoInfoProvider> videoInfoProvider;

    private final Provider<AdsProvider> adsProvider;

    private final Provider<SchedulersSet> schedulersSetProvider;

    public PlaybackModule_ProvidePlaybacksControllerFactory(Provider<VideoUrlProvider> videoUrlProvider, Provider<GlobalDisposable> disposableProvider, Provider<PlaybacksController> playbacksControllerProvider, Provider<PlaybackChannelProvider> playbackChannelProvider, Provider<VideoInfoProvider> videoInfoProvider, Provider<AdsProvider> adsProvider, Provider<SchedulersSet> schedulersSetProvider) {
        this.videoUrlProvider = videoUrlProvider;
        this.disposableProvider = disposableProvider;
        this.playbacksControllerProvider = playbacksControllerProvider;
        this.playbackChannelProvider = playbackChannelProvider;
        this.videoInfoProvider = videoInfoProvider;
        this.adsProvider = adsProvider;
        this.schedulersSetProvider = schedulersSetProvider;
    }

    @Override
    public PlaybackQueueController get() {
        // Seven lookups run on every call in this order, and an exception from any of them stops
        // the remaining lookups and the module call.
        return providePlaybacksController(videoUrlProvider.get(), disposableProvider.get(), playbacksControllerProvider.get(), playbackChannelProvider.get(), videoInfoProvider.get(), adsProvider.get(), schedulersSetProvider.get());
    }

    public static PlaybackModule_ProvidePlaybacksControllerFactory create(Provider<VideoUrlProvider> videoUrlProvider, Provider<GlobalDisposable> disposableProvider, Provider<PlaybacksController> playbacksControllerProvider, Provider<PlaybackChannelProvider> playbackChannelProvider, Provider<VideoInfoProvider> videoInfoProvider, Provider<AdsProvider> adsProvider, Provider<SchedulersSet> schedulersSetProvider) {
        return new PlaybackModule_ProvidePlaybacksControllerFactory(videoUrlProvider, disposableProvider, playbacksControllerProvider, playbackChannelProvider, videoInfoProvider, adsProvider, schedulersSetProvider);
    }

    public static PlaybackQueueController providePlaybacksController(VideoUrlProvider videoUrlProvider, GlobalDisposable disposable, PlaybacksController playbacksController, PlaybackChannelProvider playbackChannelProvider, VideoInfoProvider videoInfoProvider, AdsProvider adsProvider, SchedulersSet schedulersSet) {
        // Wraps the module call so that a null result fails immediately with NullPointerException.
        return Preconditions.checkNotNullFromProvides(PlaybackModule.providePlaybacksController(videoUrlProvider, disposable, playbacksController, playbackChannelProvider, videoInfoProvider, adsProvider, schedulersSet));
    }
}
