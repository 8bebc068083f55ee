/*
 * Holds the stored fields of a channel row. Only favourite and channelarchive have setters, so a
 * list can change those two flags in place while the other fields stay as they were read.
 * LiveChannelModel and LiveChannelModel247 add nothing of their own, so both kinds of channel
 * share exactly these accessors.
 */
package com.ixsalin.iptv.android.models;

/** The fields of a channel row, shared by live and 24/7 channels. */
public abstract class ChannelModel extends BaseModel {

    private long connection_id;
    /**
     * The stream id is stored as text, not as a number.
     */
    private String stream_id;
    private String name;
    /**
     * num is a long, separate from stream_id.
     */
    private long num;
    private String stream_icon;
    private String stream_type;
    private String epg_channel_id;
    /**
     * The channel carries two separate stream links, one for TS and one for M3U8.
     */
    private String linkTS;
    private String linkM3u8;
    private String user_agent;
    private String category_id;
    private boolean favourite;
    private boolean channelarchive;
    private boolean parental_control;
    /**
     * This value tells the two row kinds apart, while the Java subclass shows the kind in memory.
     */
    private String channel_type;

    public long getConnection_id() {
        return connection_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getName() {
        return name;
    }

    public long getNum() {
        return num;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getStream_type() {
        return stream_type;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public String getLinkTS() {
        return linkTS;
    }

    public String getLinkM3u8() {
        return linkM3u8;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public String getCategory_id() {
        return category_id;
    }

    public boolean isFavourite() {
        return favourite;
    }

    /**
     * Changes only this object; this class does not write the change back to storage.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isChannelarchive() {
        return channelarchive;
    }

    public void setChannelarchive(boolean channelarchive) {
        this.channelarchive = channelarchive;
    }

    public boolean isParental_control() {
        return parental_control;
    }

    /** The stored row's type, "live" or "24_7". */
    public String getChannel_type() {
        return channel_type;
    }
}
