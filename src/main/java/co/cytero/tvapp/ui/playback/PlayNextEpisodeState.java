package co.cytero.tvapp.ui.playback;

import co.cytero.core.api.model.VideoItem;

/**
 * Steps through a season-by-episode grid. The position is a (season, episode) index pair into
 * mSeasons.
 */
public class PlayNextEpisodeState extends PlayNextState {

    private final VideoItem mSeasons[][];

    private int mCurrentSeason = 0;
    // Just before the first slot, so that with no match the first episode is the next one.
    private int mCurrentEpisode = -1;

    public PlayNextEpisodeState(IVideoQueueHandler iVideoQueueHandler, VideoItem initialItem, VideoItem[][] seasons, VideoItem currentItem) {
        super(iVideoQueueHandler);
        mSeasons = seasons;
        refreshEpisodeIndexes(initialItem, currentItem);
    }

    @Override
    public void playNext() {
        playNextEpisode();
    }

    /**
     * Points the position at the slot whose uid matches currentItem. With no match, or when
     * mSeasons is null, it stays just before season 0, episode 0.
     */
    private void refreshEpisodeIndexes(VideoItem initialItem, VideoItem currentItem) {
        if (mSeasons == null) return;
        for (int i = 0; i < mSeasons.length; i++) {
            VideoItem[] episodes = mSeasons[i];
            for (int j = 0; j < episodes.length; j++) {
                VideoItem videoItem = episodes[j];
                if (videoItem != null && videoItem.getUid().equals(currentItem.getUid())) {
                    mCurrentSeason = i;
                    mCurrentEpisode = j;
                    return;
                }
            }
        }
    }

    private void playNextEpisode() {
        // Stepping past the current slot first keeps the current episode from playing again.
        // Example: with seasons [[A,B],[null,C]] and the position on B (0,1), this yields C at
        // (1,1), and the next call ends the queue.
        mCurrentEpisode++;
        VideoItem nextEpisode = getNextEpisode();
        if (nextEpisode != null) {
            mVideoQueueHandler.initRequired(nextEpisode);
        } else {
            mVideoQueueHandler.onQueueCompleted();
        }
    }

    // Moves forward from the current position, skipping empty slots and rolling over into following seasons.
    private VideoItem getNextEpisode() {
        VideoItem videoItem = null;
        if (mSeasons == null) return null;
        while (true) {
            if (mCurrentSeason >= mSeasons.length) break;
            VideoItem[] season = mSeasons[mCurrentSeason];
            while (true) {
                if (mCurrentEpisode >= season.length) break;
                videoItem = season[mCurrentEpisode];
                if (videoItem != null) return videoItem;
                mCurrentEpisode++;
            }
            mCurrentEpisode = 0;
            mCurrentSeason++;
        }
        return null;
    }
}
