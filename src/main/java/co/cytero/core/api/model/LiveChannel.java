package co.cytero.core.api.model;

import java.util.List;

/** A live (EPG) channel with its programme guide. */
public class LiveChannel {
    public String channelId;
    public String name;
    public Thumbnails thumbnails;
    public Epg epg;

    public static class Epg {
        /** The programmes as the backend sends them. */
        public List<IntervalEntry> entries;
        /** The programmes as the guide shows them, computed by the app from entries. */
        public transient List<IntervalEntry> modifiedEntries;
    }

    /** One programme; start and end are date-time texts. */
    public static class IntervalEntry {
        public String title;
        public String start;
        public String end;
    }
}
