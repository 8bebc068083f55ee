package com.ixsalin.iptv.android.models;

/** One programme of a channel's guide; times in milliseconds, -1 when unknown. */
public class EPGModel {

    private String epg_channel_id;
    private long start_time;
    private long end_time;
    private String programme_title;

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getProgramme_title() {
        return programme_title;
    }
}
