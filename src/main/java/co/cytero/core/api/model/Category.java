package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category page (a left-menu tab, or a group of the EPG). template tells how it is shown:
 * "discover", "epg" or "channel".
 */
public class Category {
    @SerializedName(value = "_id", alternate = {"id"})
    private String mId;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("template")
    private String mTemplate;
    /** For an EPG group: the channelIds of its live channels. */
    @SerializedName("channels")
    private List<String> mChannels;

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public List<String> getChannels() {
        return mChannels;
    }
}
