package co.cytero.tvapp.ui.playback;

/** What the player plays once the current item ends, told to its queue handler. */
public abstract class PlayNextState {

    protected final IVideoQueueHandler mVideoQueueHandler;

    public PlayNextState(IVideoQueueHandler videoQueueHandler) {
        mVideoQueueHandler = videoQueueHandler;
    }

    public abstract void playNext();
}
