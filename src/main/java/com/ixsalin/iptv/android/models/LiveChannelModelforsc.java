/*
 * Holds one reminder: its channel, programme title and time span. All fields have getters only,
 * and being Serializable lets the whole reminder be stored or passed as a single object.
 */
package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** A reminder set for a programme of a channel. */
public class LiveChannelModelforsc implements Serializable {

    private long uid;
    private long connection_id;
    private String stream_id;
    private String name;
    private String programme_title;
    /**
     * start_time and end_time mark the programme span that the reminder was set for.
     */
    private long start_time;
    private long end_time;

    public long getUid() {
        return uid;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getName() {
        return name;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
