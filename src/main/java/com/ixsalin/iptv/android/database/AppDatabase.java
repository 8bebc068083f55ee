/*
 * Keeps the app's IPTV data (connections, account details, menus, categories, channels with their
 * guide, movies, series, episodes, play history, players, recordings and reminders) in one SQLite
 * file reached through the getInstance singleton. Reads go through rows(), which builds each model
 * by reflection and fills every field whose name matches a result column. Writes go through
 * values(), which turns a model's fields back into columns, or through update() for one column.
 * Many queries are keyed by connection_id, which holds a connection's uid, so each connection sees
 * only its own rows.
 */
package com.ixsalin.iptv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.MenuModel;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database. Each table holds one model, its columns named as the model's fields, so rows
 * and models map onto each other by name. Values are bound as parameters.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * SQLite file name under the app's database folder; the constructor opens it at schema version
     * 1.
     */
    private static final String DB_NAME = "iptv.db";

    /**
     * The shared instance, guarded by the synchronized getInstance.
     */
    private static AppDatabase instance;

    /**
     * The application context this instance was built with; getInstance compares it with the
     * caller's.
     */
    private final Context context;

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * The caller's context is reduced to its application context, so an Activity passed here is
     * never the one stored; a new helper is built only on first use or when that application
     * context differs.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate once, when the file has no schema yet. Column names must
        // equal the model field names, because rows() and values() match them by name.
        db.execSQL("CREATE TABLE connections (uid INTEGER PRIMARY KEY AUTOINCREMENT, parent_profile_id INTEGER DEFAULT 0,"
                + " friendly_name TEXT, domain_url TEXT, username TEXT, password TEXT, type TEXT, epg_mode TEXT,"
                + " epg_offset TEXT, group_channel_numbering TEXT, xstreamTimeZone TEXT, oneStreamToken TEXT,"
                + " online INTEGER, oneStream INTEGER, is_default_login_profile INTEGER, expire_date INTEGER)");
        db.execSQL("CREATE TABLE user_info (connection_id TEXT, user_name TEXT, account_status TEXT, is_trial TEXT,"
                + " active_connection TEXT, created_at TEXT, timezone TEXT, url TEXT, port TEXT, https_port TEXT,"
                + " server_protocol TEXT, rtmp_port TEXT, timestamp_now TEXT, time_now TEXT, expiry_date TEXT)");
        db.execSQL("CREATE TABLE menus (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, name TEXT,"
                + " media_type TEXT, category_id TEXT, selected INTEGER)");
        db.execSQL("CREATE TABLE categories (connection_id INTEGER, category_id TEXT, category_name TEXT, media_type TEXT)");
        // channel_type splits this one table into the live list ('live') and the 24/7 list
        // ('24_7'); updateChannelType moves a channel between them.
        db.execSQL("CREATE TABLE live_channels (connection_id INTEGER, stream_id TEXT, name TEXT, num INTEGER,"
                + " stream_icon TEXT, stream_type TEXT DEFAULT 'live', epg_channel_id TEXT, linkTS TEXT, linkM3u8 TEXT,"
                + " user_agent TEXT, category_id TEXT, channel_type TEXT DEFAULT 'live', favourite INTEGER DEFAULT 0,"
                + " channelarchive INTEGER DEFAULT 0, parental_control INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE epg (epg_channel_id TEXT, start_time INTEGER, end_time INTEGER, programme_title TEXT)");
        db.execSQL("CREATE TABLE vod (connection_id INTEGER, stream_id TEXT, name TEXT, num INTEGER, category_id TEXT,"
                + " category_name TEXT, stream_icon TEXT, added TEXT, container_extension TEXT DEFAULT 'mp4',"
                + " favourite INTEGER DEFAULT 0, parental_control INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE series (connection_id INTEGER, series_id TEXT, name TEXT, num INTEGER, category_id TEXT,"
                + " category_name TEXT, stream_icon TEXT, last_modified TEXT, favourite INTEGER DEFAULT 0,"
                + " parental_control INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE episodes (connection_id INTEGER, series_id TEXT, id TEXT, title TEXT, season TEXT,"
                + " movie_image TEXT, container_extension TEXT DEFAULT 'mp4', watched INTEGER DEFAULT 0)");
        // stream_id holds a series_id for 'series' rows; played_at is epoch milliseconds and
        // orders the recent lists.
        db.execSQL("CREATE TABLE recent (connection_id INTEGER, stream_id TEXT, type TEXT, played_at INTEGER)");
        db.execSQL("CREATE TABLE external_players (player_name TEXT, player_package_name TEXT)");
        db.execSQL("CREATE TABLE recording_schedules (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER,"
                + " showName TEXT, channelName TEXT, url TEXT, recordpath TEXT, pkgname TEXT, status TEXT,"
                + " startTime INTEGER, endTime INTEGER)");
        db.execSQL("CREATE TABLE reminders (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, stream_id TEXT,"
                + " name TEXT, programme_title TEXT, start_time INTEGER, end_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- mapping between rows and models

    private static String[] args(Object... values) {
        // Every bound value becomes text; null becomes "null", and true or false becomes "true" or
        // "false". Against an INTEGER column, SQLite applies that column's affinity, so a bound
        // "5" still equals a stored 5.
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) out[i] = String.valueOf(values[i]);
        return out;
    }

    /**
     * Collects instance fields from the class and then each superclass up to Object, subclass
     * fields first. Static and transient fields are skipped, so they are never read from or
     * written to columns.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = type; k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Runs the query and builds one T per result row with T's no-argument constructor. A field is
     * set only when a column has its name and a non-NULL value; otherwise it keeps what the
     * constructor gave it. The cursor is closed by try-with-resources, also when reflection fails.
     */
    private <T> List<T> rows(Class<T> type, String sql, Object... selection) {
        List<T> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args(selection))) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T item = constructor.newInstance();
                // The field list is rebuilt for every row, and a field that has no column of its
                // name is left alone.
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    // Only long, int and boolean are read as numbers, and a boolean is true for
                    // any non-zero value. Every other field is given the column's text, so it must
                    // accept a String or the assignment throws.
                    if (t == long.class) f.setLong(item, c.getLong(i));
                    else if (t == int.class) f.setInt(item, c.getInt(i));
                    else if (t == boolean.class) f.setBoolean(item, c.getInt(i) != 0);
                    else f.set(item, c.getString(i));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            // A missing no-argument constructor, or a failed instantiation or access, surfaces as
            // an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Returns the first row of the query, or null when it has none.
     */
    private <T> T first(Class<T> type, String sql, Object... selection) {
        List<T> list = rows(type, sql, selection);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The model's fields as column values, all but its row id. */
    private static ContentValues values(Object model) {
        // A model's uid is skipped so that SQLite's AUTOINCREMENT assigns it on insert, and
        // updates keyed by uid leave it unchanged.
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                if (f.getName().equals("uid")) continue;
                Object value = f.get(model);
                // A Boolean is stored as 1 or 0, and any Number as its long value. A null field
                // fails both instanceof checks and is stored as NULL; any other type must be a
                // String or the cast throws.
                if (value instanceof Boolean) v.put(f.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Number) v.put(f.getName(), ((Number) value).longValue());
                else v.put(f.getName(), (String) value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    /**
     * Writes one column on every row matching where. A Boolean becomes 1 or 0, and any other value
     * is stored as its text, which SQLite converts for an INTEGER column, so a long uid of 7 is
     * stored as 7.
     */
    private void update(String table, String column, Object value, String where, Object... selection) {
        ContentValues v = new ContentValues();
        if (value instanceof Boolean) v.put(column, (Boolean) value ? 1 : 0);
        else v.put(column, String.valueOf(value));
        getWritableDatabase().update(table, v, where, args(selection));
    }

    // ---- connections and their account details

    public List<ConnectionInfoModel> getConnections() {
        // Ordered by uid, so connections come back in the order they were inserted.
        return rows(ConnectionInfoModel.class, "SELECT * FROM connections ORDER BY uid");
    }

    /** Stores a new connection; one saved without a parent profile is its own parent profile. */
    public void insertConnection(ConnectionInfoModel model) {
        // insert returns the new row id, which becomes the model's uid. For example, the first
        // connection gets uid 1.
        model.setUid(getWritableDatabase().insert("connections", null, values(model)));
        // A parent_profile_id of 0 means none was given; the connection then points to itself, so
        // the first connection gets parent_profile_id 1 both in the model and in its row.
        if (model.getParent_profile_id() == 0) {
            model.setParent_profile_id(model.getUid());
            update("connections", "parent_profile_id", model.getUid(), "uid = ?", model.getUid());
        }
    }

    public void updateConnection(ConnectionInfoModel model, boolean isDefaultLoginProfile) {
        // The flag is set on the model first, so values() stores it with all the other fields; the
        // row is chosen by the model's uid.
        model.setIs_default_login_profile(isDefaultLoginProfile);
        getWritableDatabase().update("connections", values(model), "uid = ?", args(model.getUid()));
    }

    /**
     * Returns the uid as text, or null when no connection has this name and URL. When several
     * match, the first row the cursor returns is used.
     */
    public String getConnectionId(String friendlyName, String url) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT uid FROM connections WHERE friendly_name = ? AND domain_url = ?", args(friendlyName, url))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveUserInfo(XstreamUserInfoModel userInfo) {
        getWritableDatabase().insert("user_info", null, values(userInfo));
    }

    public XstreamUserInfoModel getXstreamUserInfo(long id) {
        // Account details are keyed by connection_id, stored as text here; only the first matching
        // row is returned, even if saveUserInfo stored several.
        return first(XstreamUserInfoModel.class, "SELECT * FROM user_info WHERE connection_id = ?", id);
    }

    // ---- menus and categories

    /** Every menu of the connection, on the dashboard or not. */
    public List<MenuModel> getMenus(long connectionId) {
        return rows(MenuModel.class, "SELECT * FROM menus WHERE connection_id = ? ORDER BY uid", connectionId);
    }

    /**
     * selected = 1 marks the menus shown on the dashboard; insertOrUpdateMenu keeps that flag.
     */
    public List<MenuModel> getDashboardMenus(long connectionId) {
        return rows(MenuModel.class, "SELECT * FROM menus WHERE connection_id = ? AND selected = 1 ORDER BY uid",
                connectionId);
    }

    /** A new menu is stored on the dashboard; a stored one keeps its dashboard flag as the model has it. */
    public void insertOrUpdateMenu(MenuModel menu) {
        // A uid of 0 marks a menu that has no row yet, as categoryMenus reports for a category
        // without a stored menu; such a menu is stored as selected.
        if (menu.getUid() == 0) {
            menu.setSelected(true);
            menu.setUid(getWritableDatabase().insert("menus", null, values(menu)));
        } else {
            // For a stored menu only its selected flag is written; other changed fields stay as
            // stored.
            update("menus", "selected", menu.isSelected(), "uid = ?", menu.getUid());
        }
    }

    /** The categories of a media type as menus: the stored menu of a category, else a new one. */
    private List<MenuModel> categoryMenus(long connectionId, String mediaType) {
        // LEFT JOIN keeps every category of the media type. A category with no menu comes back
        // with uid 0 and selected 0, while one with a menu carries the menu's uid and flag. A
        // category matched by more than one menu appears once per menu. Categories keep their
        // insertion order through rowid.
        return rows(MenuModel.class, "SELECT COALESCE(m.uid, 0) AS uid, c.connection_id, c.category_name AS name,"
                + " c.media_type, c.category_id, COALESCE(m.selected, 0) AS selected FROM categories c LEFT JOIN menus m"
                + " ON m.connection_id = c.connection_id AND m.media_type = c.media_type AND m.category_id = c.category_id"
                + " WHERE c.connection_id = ? AND c.media_type = ? ORDER BY c.rowid", connectionId, mediaType);
    }

    public List<MenuModel> getChannelCategoryMenus(long uid) {
        return categoryMenus(uid, MenuModel.TYPE_LIVE);
    }

    public List<MenuModel> getVodCategoryMenus(long uid) {
        return categoryMenus(uid, MenuModel.TYPE_MOVIE);
    }

    public List<MenuModel> getShowCategoryMenus(long uid) {
        return categoryMenus(uid, MenuModel.TYPE_SERIES);
    }

    // ---- channels and their guide

    public List<LiveChannelModel> getLiveChannels(long connectionId) {
        return rows(LiveChannelModel.class, "SELECT * FROM live_channels WHERE connection_id = ? AND channel_type = 'live'"
                + " ORDER BY num", connectionId);
    }

    public List<LiveChannelModel247> getLiveChannels247(long connectionId) {
        return rows(LiveChannelModel247.class, "SELECT * FROM live_channels WHERE connection_id = ?"
                + " AND channel_type = '24_7' ORDER BY num", connectionId);
    }

    /** The guide of a channel; with from and to (not -1) only the programmes that overlap them. */
    public List<EPGModel> getEpgForChannel(String epgChannelId, long from, long to) {
        // Only when both bounds are -1 is the whole guide returned. A single -1 still goes through
        // the range query below.
        if (from == -1 && to == -1) {
            return rows(EPGModel.class, "SELECT * FROM epg WHERE epg_channel_id = ? ORDER BY start_time", epgChannelId);
        }
        // A programme overlaps the range when it ends after from and starts before to. With from
        // at 10:00 and to at 11:00, a 9:30 to 10:15 programme is kept, and one from 11:00 to 12:00
        // is not.
        return rows(EPGModel.class, "SELECT * FROM epg WHERE epg_channel_id = ? AND end_time > ? AND start_time < ?"
                + " ORDER BY start_time", epgChannelId, from, to);
    }

    public void setFavourite(long connectionId, String streamId, boolean favourite, String name) {
        // Stored as 1 or 0 on the channel row of this connection and stream; the name argument is
        // not used.
        update("live_channels", "favourite", favourite, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    public void setArchive(long connectionId, String streamId, boolean archived, String name) {
        update("live_channels", "channelarchive", archived, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    public void updateChannelType(long connectionId, String streamId, String type) {
        update("live_channels", "channel_type", type, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    // ---- movies, series and episodes

    public List<VodModel> getVods(long connectionId, String categoryId) {
        // A null or empty categoryId makes the first placeholder '' so every item of the
        // connection matches. Otherwise both placeholders hold the id and only that category
        // matches.
        return rows(VodModel.class, "SELECT * FROM vod WHERE connection_id = ? AND (? = '' OR category_id = ?)",
                connectionId, categoryId == null ? "" : categoryId, String.valueOf(categoryId));
    }

    public List<SeriesModel> getSeries(long connectionId, String categoryId) {
        return rows(SeriesModel.class, "SELECT * FROM series WHERE connection_id = ? AND (? = '' OR category_id = ?)",
                connectionId, categoryId == null ? "" : categoryId, String.valueOf(categoryId));
    }

    public List<SeriesInfoModel.Episodes> getEpisodes(long connectionId, String seriesId) {
        // Seasons are sorted as numbers, so "10" comes after "2". Episodes of one season stay in
        // insertion order through rowid.
        return rows(SeriesInfoModel.Episodes.class, "SELECT * FROM episodes WHERE connection_id = ? AND series_id = ?"
                + " ORDER BY CAST(season AS INTEGER), rowid", connectionId, seriesId);
    }

    public void updateVodFavourite(long connectionId, String streamId, boolean favourite) {
        update("vod", "favourite", favourite, "connection_id = ? AND stream_id = ?", connectionId, streamId);
    }

    public void setSeriesFavourite(long connectionId, String seriesId, boolean favourite) {
        update("series", "favourite", favourite, "connection_id = ? AND series_id = ?", connectionId, seriesId);
    }

    // ---- recently played

    public void addRecent(long connectionId, String streamId, String type) {
        // Deleting the earlier row first keeps one history row per stream and type, carrying the
        // latest play time.
        removeRecentStreamByType(connectionId, streamId, type);
        ContentValues v = new ContentValues();
        v.put("connection_id", connectionId);
        v.put("stream_id", streamId);
        v.put("type", type);
        v.put("played_at", System.currentTimeMillis());
        getWritableDatabase().insert("recent", null, v);
    }

    public void removeRecentStream(long connectionId, String streamId) {
        // The empty type matches every type, so the stream's history rows of all types are
        // removed.
        removeRecentStreamByType(connectionId, streamId, "");
    }

    /** Removes the history row of a stream or series; an empty type matches every type. */
    public void removeRecentStreamByType(long connectionId, String streamOrSeriesId, String type) {
        // type is bound twice: the first test lets '' match everything, and the second picks one
        // type.
        getWritableDatabase().delete("recent", "connection_id = ? AND stream_id = ? AND (? = '' OR type = ?)",
                args(connectionId, streamOrSeriesId, type, type));
    }

    public List<LiveChannelModel> getRecentLiveChannels(long connectionId) {
        // The inner join drops history rows whose channel no longer exists. Only 'live' rows are
        // read, so the type passed to addRecent must match this string.
        return rows(LiveChannelModel.class, "SELECT c.* FROM recent r JOIN live_channels c ON c.connection_id = r.connection_id"
                + " AND c.stream_id = r.stream_id WHERE r.connection_id = ? AND r.type = 'live' ORDER BY r.played_at DESC",
                connectionId);
    }

    public List<VodModel> getRecentVods(long connectionId) {
        // Same join over vod; only history rows of type 'movie' are listed, newest play first.
        return rows(VodModel.class, "SELECT v.* FROM recent r JOIN vod v ON v.connection_id = r.connection_id"
                + " AND v.stream_id = r.stream_id WHERE r.connection_id = ? AND r.type = 'movie' ORDER BY r.played_at DESC",
                connectionId);
    }

    public List<SeriesModel> getRecentSeries(long connectionId) {
        // History rows of type 'series' hold a series_id in stream_id, which is matched against
        // series.series_id.
        return rows(SeriesModel.class, "SELECT s.* FROM recent r JOIN series s ON s.connection_id = r.connection_id"
                + " AND s.series_id = r.stream_id WHERE r.connection_id = ? AND r.type = 'series' ORDER BY r.played_at DESC",
                connectionId);
    }

    // ---- players, recordings and reminders

    public List<ExternalPlayerModel> getExternalPlayers() {
        // No ORDER BY, so players come back in the order SQLite returns them.
        return rows(ExternalPlayerModel.class, "SELECT * FROM external_players");
    }

    public void saveRecordingSchedule(RecordingScheduleModel schedule) {
        // The schedule's uid is skipped by values(), so SQLite assigns a new one for
        // deleteRecordingSchedule to use.
        getWritableDatabase().insert("recording_schedules", null, values(schedule));
    }

    public void deleteRecordingSchedule(long id) {
        getWritableDatabase().delete("recording_schedules", "uid = ?", args(id));
    }

    public boolean isRecordingScheduled(long connectionId, String channelName) {
        // Only schedules whose endTime, in epoch milliseconds, is still in the future count; the
        // channel is matched by its exact name.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM recording_schedules WHERE connection_id = ?"
                + " AND channelName = ? AND endTime > ?", args(connectionId, channelName, System.currentTimeMillis()))) {
            return c.moveToFirst();
        }
    }

    public List<LiveChannelModelforsc> getReminders(long connectionId) {
        // Reminders come back earliest start first.
        return rows(LiveChannelModelforsc.class, "SELECT * FROM reminders WHERE connection_id = ? ORDER BY start_time",
                connectionId);
    }

    public void deleteReminder(long uid) {
        getWritableDatabase().delete("reminders", "uid = ?", args(uid));
    }
}
