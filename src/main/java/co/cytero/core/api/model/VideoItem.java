/*
 * Models a backend item read by Gson, and also carries what the app sets after parsing: the play
 * url and its type, DRM settings, paid access, lock icon, the item's channel, movie data and
 * series data. The kind checks compare videoType with the TYPE_ constants, and the image getters
 * wrap each Thumbnails in a Thumbnail.Sized that picks a size by width. fromSeries builds a
 * SeriesVideoItem from a series answer, and getSeasonWithPositionByProgress finds where in a
 * series' episodes playback should resume.
 */
package co.cytero.core.api.model;

import co.cytero.core.data.video.UrlData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.Pair;

/**
 * One playable or browsable item of the backend: a movie, series, episode, video or live event
 * (its "videoType"), as well as trailers and ad slots in playlists. The play url is not part of
 * the JSON: it is filled in by the url lookup through setUrl.
 */
public class VideoItem implements Serializable, ImaVideoItem {

    /**
     * The is... checks compare videoType with these strings; an item whose videoType is null or
     * matches none of them answers false to all of those checks.
     */
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";
    public static final String TYPE_EPISODE = "episode";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_LIVE_EVENT = "liveEvent";
    public static final String TYPE_TRAILER = "trailer";
    public static final String TYPE_AD = "ad";

    @SerializedName("uid")
    private String mUid;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("videoType")
    private String mVideoType;
    @SerializedName("accessType")
    private String mAccessType;
    @SerializedName("freeToWatch")
    private boolean mFreeToWatch;
    @SerializedName("categoryName")
    private String mCategoryName;
    @SerializedName("sourceUid")
    private String mSourceUid;
    @SerializedName("adsConfig")
    private ItemAdsConfig mAdsConfig;
    @SerializedName("thumbnails")
    private Thumbnails mThumbnails;
    @SerializedName("poster")
    private Thumbnails mPoster;
    @SerializedName("moviePoster")
    private Thumbnails mMoviePoster;
    @SerializedName("contentDetails")
    public ContentDetails mContentDetails;
    /** Ids (channelId) of the channels the item is shown in. */
    @SerializedName("channels")
    private List<String> mChannels;
    @SerializedName("episodeData")
    private EpisodeData mEpisodeData;
    @SerializedName("seriesData")
    private SeriesData mSeriesData;
    /** True for an item whose play button plays a series' episodes. */
    @SerializedName("hasSeries")
    public boolean hasSeries;
    /** A live event that has ended and plays on demand. */
    @SerializedName("vod")
    private boolean mVod;
    /** Seconds into the video where a moment starts; null for a whole video. */
    @SerializedName("timeMarker")
    private Long mTimeMarker;

    /**
     * None of these has a SerializedName; they are filled through the setters below rather than
     * from the answer's named keys.
     */
    private MovieData mMovieData;
    private Channel mChannel;
    private String mUrl;
    private String mUrlType;
    private UrlData.DrmConfig mDrmConfig;
    private boolean mPaidAccess;
    private boolean mLockIconVisible;

    /**
     * The series as an item of its own kind, keeping the series data for its episodes' titles.
     */
    public static VideoItem fromSeries(SeriesData series) {
        // The item is built as a SeriesVideoItem so that it keeps the series' channelItemIds, for
        // which VideoItem has no field; series must not be null, as its getters are called
        // directly.
        VideoItem item = new SeriesVideoItem(series.getChannelItemIds());
        item.mUid = series.getUid();
        item.mTitle = series.getTitle();
        item.mDescription = series.getDescription();
        item.mThumbnails = series.getThumbnails();
        item.mPoster = series.getPoster();
        // Makes both isSeries() and hasSeries() true for the built item, whatever the series data
        // holds.
        item.mVideoType = TYPE_SERIES;
        item.hasSeries = true;
        // The whole series object is kept, so its seasons stay reachable through getSeriesData.
        item.mSeriesData = series;
        return item;
    }

    public String getUid() {
        return mUid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getVideoType() {
        return mVideoType;
    }

    public String getAccessType() {
        return mAccessType;
    }

    public boolean getFreeToWatch() {
        return mFreeToWatch;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getSourceUid() {
        return mSourceUid;
    }

    public ItemAdsConfig getAdsConfig() {
        return mAdsConfig;
    }

    @Override
    public ItemAdsConfig getItemAdsConfig() {
        return mAdsConfig;
    }

    public Thumbnail getThumbnail() {
        return sized(mThumbnails);
    }

    public Thumbnail getPoster() {
        return sized(mPoster);
    }

    public Thumbnail getMoviePoster() {
        return sized(mMoviePoster);
    }

    /**
     * Each call makes a new Sized wrapper; a null Thumbnails gives null rather than an empty
     * wrapper.
     */
    private static Thumbnail sized(Thumbnails thumbnails) {
        return thumbnails == null ? null : new Thumbnail.Sized(thumbnails);
    }

    public List<String> getChannels() {
        return mChannels;
    }

    public EpisodeData getEpisodeData() {
        return mEpisodeData;
    }

    public String getSeriesUid() {
        // Null when the answer had no episodeData.
        return mEpisodeData == null ? null : mEpisodeData.seriesUid;
    }

    public SeriesData getSeriesData() {
        return mSeriesData;
    }

    public void setSeriesData(SeriesData seriesData) {
        mSeriesData = seriesData;
    }

    public MovieData getMovieData() {
        return mMovieData;
    }

    public void setMovieData(MovieData movieData) {
        mMovieData = movieData;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public boolean isMovie() {
        return TYPE_MOVIE.equals(mVideoType);
    }

    public boolean isSeries() {
        return TYPE_SERIES.equals(mVideoType);
    }

    public boolean isEpisode() {
        return TYPE_EPISODE.equals(mVideoType);
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(mVideoType);
    }

    public boolean isLiveEvent() {
        return TYPE_LIVE_EVENT.equals(mVideoType);
    }

    public boolean isVODLiveEvent() {
        // Both must hold: a vod flag on an item that is not a live event is ignored.
        return isLiveEvent() && mVod;
    }

    public boolean isTrailer() {
        return TYPE_TRAILER.equals(mVideoType);
    }

    public boolean isAds() {
        return TYPE_AD.equals(mVideoType);
    }

    public boolean hasSeries() {
        return hasSeries;
    }

    public boolean isMoment() {
        // Any present timeMarker, even 0, makes the item a moment.
        return mTimeMarker != null;
    }

    public Long getTimeMarker() {
        return mTimeMarker;
    }

    public long getTimeMarkerMs() {
        // Seconds to milliseconds, for example a marker of 90 gives 90000; a null marker also
        // gives 0, the same as a marker at the very start.
        return mTimeMarker == null ? 0L : mTimeMarker * 1000L;
    }

    /** Duration in milliseconds, 0 when unknown. */
    public long getDuration() {
        Integer seconds = mContentDetails == null ? null : mContentDetails.mDurationInSec;
        // A missing contentDetails or durationInSec both end as 0; the Integer is widened to long
        // before the multiply, so 7200 seconds gives 7200000 ms without int overflow.
        return seconds == null ? 0L : seconds * 1000L;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlType() {
        return mUrlType;
    }

    public void setUrl(String url) {
        // Passing no type clears any type set before, since url and type are always replaced
        // together.
        setUrl(url, null);
    }

    public void setUrl(String url, String urlType) {
        mUrl = url;
        mUrlType = urlType;
    }

    public void clearUrl() {
        // Drops both url and type; the DRM config is left unchanged.
        setUrl(null, null);
    }

    public UrlData.DrmConfig getDrmConfig() {
        return mDrmConfig;
    }

    public void setDrmConfig(UrlData.DrmConfig drmConfig) {
        mDrmConfig = drmConfig;
    }

    public boolean getPaidAccess() {
        return mPaidAccess;
    }

    public void setPaidAccess(boolean paidAccess) {
        mPaidAccess = paidAccess;
    }

    public boolean isLockIconVisible() {
        return mLockIconVisible;
    }

    public void setLockIconVisible(boolean lockIconVisible) {
        mLockIconVisible = lockIconVisible;
    }

    /**
     * The season holding the episode whose uid is progressId, with that episode's index. Without
     * progress, or when no episode matches, the first non-empty season from its start; null when
     * there is no episode at all.
     */
    public Pair<VideoItem[], Integer> getSeasonWithPositionByProgress(VideoItem[][] episodes,
                                                                      String progressId) {
        if (episodes == null) return null;
        // The seasons are searched in order and the first matching uid wins, so a uid found in two
        // seasons resolves to the earlier one.
        if (progressId != null) {
            for (VideoItem[] season : episodes) {
                for (int i = 0; i < season.length; i++) {
                    // Season arrays must not be null; null slots within a season are skipped.
                    if (season[i] != null && progressId.equals(season[i].getUid())) {
                        return new Pair<>(season, i);
                    }
                }
            }
        }
        // Only each season's length is checked here: for example, seasons of lengths 0, 3 and 5
        // give the second season at position 0.
        for (VideoItem[] season : episodes) {
            if (season.length > 0) return new Pair<>(season, 0);
        }
        // Reached when episodes is an empty array or every season in it is empty.
        return null;
    }

    /**
     * mDurationInSec stays null when the key is missing, which getDuration reads as 0.
     */
    public static class ContentDetails implements Serializable {
        @SerializedName("durationInSec")
        public Integer mDurationInSec;
    }

    /**
     * Read through getSeriesUid.
     */
    public static class EpisodeData implements Serializable {
        @SerializedName("seriesUid")
        public String seriesUid;
    }
}
