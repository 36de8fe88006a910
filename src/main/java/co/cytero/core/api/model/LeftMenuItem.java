/*
 * Keeps one left-menu entry's identity fields, set once by the constructors, alongside two mutable
 * parts: a raw JSON array of channels and the list of category tabs. Tabs can be added one at a
 * time, replaced wholesale by a copy of a given list, or appended from another entry.
 */
package co.cytero.core.api.model;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the left menu: type "overlay-toggle", "directory", "epg", "channel" (with its
 * channelId) or "store". tabs are the category pages it opens.
 */
public class LeftMenuItem {
    private final String mId;
    private final int mOrder;
    private final String mLabel;
    private final String mType;
    private final String mChannelId;
    /**
     * Kept as raw Gson JSON, not parsed into channels, and null until setChannels is called.
     */
    private JsonArray mChannels;
    private List<Category> mTabs = new ArrayList<>();

    public LeftMenuItem(String id, int order, String label, String type) {
        this(id, order, label, type, null);
    }

    public LeftMenuItem(String id, int order, String label, String type, String channelId) {
        mId = id;
        mOrder = order;
        mLabel = label;
        mType = type;
        mChannelId = channelId;
    }

    public String getId() {
        return mId;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getType() {
        return mType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public JsonArray getChannels() {
        return mChannels;
    }

    public void setChannels(JsonArray channels) {
        mChannels = channels;
    }

    public List<Category> getTabs() {
        return mTabs;
    }

    public void addTab(Category tab) {
        mTabs.add(tab);
    }

    public void replaceTabs(List<Category> tabs) {
        // Copies the given list, so later changes to the caller's list do not reach this item's
        // tabs.
        mTabs = new ArrayList<>(tabs);
    }

    /** Appends the other item's tabs after this one's. */
    public void copyTabs(LeftMenuItem other) {
        // Tabs already present are not checked, so a tab in both items ends up in the list twice.
        mTabs.addAll(other.getTabs());
    }
}
