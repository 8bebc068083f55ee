/*
 * Holds one series record of a connection as fields with getters. Favourite is the only field with
 * a setter, so a screen can flip it on an existing object while every other value stays read-only
 * through this class.
 */
package com.ixsalin.iptv.android.models;

/** A series of a connection. */
public class SeriesModel extends BaseModel {

    private long connection_id;
    private String series_id;
    private String name;
    private long num;
    private String category_name;
    private String stream_icon;
    private String last_modified;
    /**
     * Starts false on a new instance. setFavourite only changes this object's field and stores
     * nothing anywhere else.
     */
    private boolean favourite;
    private boolean parental_control;

    public long getConnection_id() {
        return connection_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getName() {
        return name;
    }

    public long getNum() {
        return num;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isParental_control() {
        return parental_control;
    }
}
