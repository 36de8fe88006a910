package tv.powr.core.data.playback.url

/**
 * Each value is the literal token searched for in ad URLs. The default processor fills only some
 * of them. Tokens like ChannelId, UserId or DeviceVersion must come from additionalPlaceholders.
 */
enum class UrlPlaceholder(val value: String) {

    /** The application id */
    ApplicationId("[APP_ID]"),

    /** The application version */
    ApplicationVersion("[APP_VER]"),

    /** Cache buster value */
    CacheBuster("[CB]"),

    /** The channel id */
    ChannelId("[CID]"),

    /** The lowercased channel id */
    ChannelIdLowerCased("[CIDLC]"),

    /** The channel name */
    ChannelName("[CNAME]"),

    /** A Google Advertising ID per device */
    DeviceId("[DEVICE_ID]"),

    /** The device make */
    DeviceMake("[DEVICE_MAKE]"),

    /** The device model */
    DeviceModel("[DEVICE_MODEL]"),

    /** The device version */
    DeviceVersion("[DEVICE_VERSION]"),

    /** The app client's IP */
    IpAddress("[IP]"),

    /** Set to 1 to indicate limited ad tracking */
    LimitAdTracking("[LAT]"),

    /** Nielsen's DeviceGroup for this device */
    NielsenDeviceGroup("[NIELSEN_DEVICE_GROUP]"),

    /** The height of the video player in pixels */
    PlayerHeight("[HEIGHT]"),

    /** The width of the video player in pixels */
    PlayerWidth("[WIDTH]"),

    /** The series description */
    SeriesDescription("[SERIES_DES]"),

    /** The series title */
    SeriesTitle("[SERIES_TITLE]"),

    /** The optional user agent string for the device. */
    UserAgent("[UA]"),

    /** The video category */
    VideoCategory("[CAT]"),

    /** The video description */
    VideoDescription("[DES]"),

    /** The video duration */
    VideoDuration("[DURATION]"),

    /** The video external id */
    VideoExternalId("[VID]"),

    /** The video title */
    VideoTitle("[TITLE]"),

    /** The video uid */
    VideoUid("[VUID]"),

    /** The web app URL */
    WebAppUrl("[REF]"),

    /** A user identifier */
    UserId("[USER_ID]"),

    /**
     * These tokens differ from ApplicationVersion's "[APP_VER]" and have no default value.
     */
    AppStoreUrl("[APP_STORE_URL]"),
    AppBundle("[APP_BUNDLE]"),
    AppVersion("[APP_VERSION]"),
}
