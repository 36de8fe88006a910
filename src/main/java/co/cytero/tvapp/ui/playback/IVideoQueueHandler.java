package co.cytero.tvapp.ui.playback;

import co.cytero.core.api.model.VideoItem;

/** The player side of a PlayNextState: plays the next item, or ends when there is none. */
public interface IVideoQueueHandler {

    void initRequired(VideoItem next);

    void onQueueCompleted();
}
