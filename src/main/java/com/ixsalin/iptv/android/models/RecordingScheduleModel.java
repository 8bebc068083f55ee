/*
 * Describes a recording job by its show, channel, URL, target path, plugin package, status and
 * time span. Every field except uid has a setter, and only the end time can be read back in this
 * class.
 */
package com.ixsalin.iptv.android.models;

/** A recording scheduled for the recording plugin. */
public class RecordingScheduleModel {

    /**
     * uid has no setter, so it keeps its default of 0 in objects built here.
     */
    private long uid;
    private long connection_id;
    private String showName;
    private String channelName;
    private String url;
    private String recordpath;
    private String pkgname;
    /**
     * Status is free text in this class, with no set of allowed values.
     */
    private String status;
    private long startTime;
    private long endTime;

    public void setConnection_id(long connection_id) {
        this.connection_id = connection_id;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRecordpath(String recordpath) {
        this.recordpath = recordpath;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
