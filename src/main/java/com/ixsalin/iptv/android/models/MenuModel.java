/*
 * The constants are the values that media_type holds; MovieSeriesListFragment compares against
 * TYPE_SERIES to choose between series and movies. The public constructor sets the connection,
 * name, type and category, and leaves uid at 0 and selected false until they are set. MenuLoadTask
 * flips selected when a menu is clicked and saves the menu.
 */
package com.ixsalin.iptv.android.models;

/**
 * A dashboard menu of a connection: a screen (media type), or a category of one. Only selected menus show on
 * the dashboard.
 */
public class MenuModel extends BaseModel {

    public static final String TYPE_LIVE = "live";
    public static final String TYPE_247 = "247";
    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_SERIES = "series";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_HISTORY = "universal_history";
    public static final String TYPE_REMINDERS = "reminders";

    private long uid;
    private long connection_id;
    private String name;
    private String media_type;
    private String category_id;
    private boolean selected;

    /**
     * The no-argument constructor is private, so other classes must use the four-argument
     * constructor.
     */
    private MenuModel() {
    }

    public MenuModel(long connection_id, String name, String media_type, String category_id) {
        this.connection_id = connection_id;
        this.name = name;
        this.media_type = media_type;
        this.category_id = category_id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getConnection_id() {
        return connection_id;
    }

    public String getName() {
        return name;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * MenuLoadTask toggles this value on every click and then saves the menu.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
