package com.ixsalin.iptv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;

import java.util.ArrayList;
import java.util.List;

/** The app's one SQLite database: one table per model, values bound as parameters. */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "iptv.db";

    private static AppDatabase instance;

    private final Context context;

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE connections (uid INTEGER PRIMARY KEY AUTOINCREMENT, parent_profile_id INTEGER DEFAULT 0,"
                + " friendly_name TEXT, domain_url TEXT, username TEXT, password TEXT, type TEXT, epg_mode TEXT,"
                + " epg_offset TEXT, group_channel_numbering TEXT, xstream_timezone TEXT, onestream_token TEXT,"
                + " online INTEGER, onestream INTEGER, is_default_login_profile INTEGER, expire_date INTEGER)");
        db.execSQL("CREATE TABLE menus (uid INTEGER PRIMARY KEY AUTOINCREMENT, connection_id INTEGER, name TEXT,"
                + " media_type TEXT, category_id TEXT, selected INTEGER)");
        db.execSQL("CREATE TABLE categories (connection_id INTEGER, category_id TEXT, category_name TEXT, media_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) out[i] = String.valueOf(values[i]);
        return out;
    }

    // ---- connections

    public List<ConnectionInfoModel> getConnections() {
        List<ConnectionInfoModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM connections ORDER BY uid", null)) {
            while (c.moveToNext()) {
                ConnectionInfoModel m = new ConnectionInfoModel();
                m.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
                m.setParent_profile_id(c.getLong(c.getColumnIndexOrThrow("parent_profile_id")));
                m.setFriendly_name(c.getString(c.getColumnIndexOrThrow("friendly_name")));
                m.setDomain_url(c.getString(c.getColumnIndexOrThrow("domain_url")));
                m.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
                m.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
                m.setType(c.getString(c.getColumnIndexOrThrow("type")));
                m.setEpg_mode(c.getString(c.getColumnIndexOrThrow("epg_mode")));
                m.setEpg_offset(c.getString(c.getColumnIndexOrThrow("epg_offset")));
                m.setGroup_channel_numbering(c.getString(c.getColumnIndexOrThrow("group_channel_numbering")));
                m.setXstreamTimeZone(c.getString(c.getColumnIndexOrThrow("xstream_timezone")));
                m.setOneStreamToken(c.getString(c.getColumnIndexOrThrow("onestream_token")));
                m.setOnline(c.getInt(c.getColumnIndexOrThrow("online")) == 1);
                m.setOneStream(c.getInt(c.getColumnIndexOrThrow("onestream")) == 1);
                m.setIs_default_login_profile(c.getInt(c.getColumnIndexOrThrow("is_default_login_profile")) == 1);
                m.setExpire_date(c.getLong(c.getColumnIndexOrThrow("expire_date")));
                list.add(m);
            }
        }
        return list;
    }

    private static ContentValues connectionValues(ConnectionInfoModel m) {
        ContentValues v = new ContentValues();
        v.put("parent_profile_id", m.getParent_profile_id());
        v.put("friendly_name", m.getFriendly_name());
        v.put("domain_url", m.getDomain_url());
        v.put("username", m.getUsername());
        v.put("password", m.getPassword());
        v.put("type", m.getType());
        v.put("epg_mode", m.getEpg_mode());
        v.put("epg_offset", m.getEpg_offset());
        v.put("group_channel_numbering", m.getGroup_channel_numbering());
        v.put("xstream_timezone", m.getXstreamTimeZone());
        v.put("onestream_token", m.getOneStreamToken());
        v.put("online", m.isOnline() ? 1 : 0);
        v.put("onestream", m.isOneStream() ? 1 : 0);
        v.put("is_default_login_profile", m.isIs_default_login_profile() ? 1 : 0);
        v.put("expire_date", m.getExpire_date());
        return v;
    }

    public void insertConnection(ConnectionInfoModel model) {
        model.setUid(getWritableDatabase().insert("connections", null, connectionValues(model)));
    }

    public void updateConnection(ConnectionInfoModel model, boolean isDefaultLoginProfile) {
        model.setIs_default_login_profile(isDefaultLoginProfile);
        getWritableDatabase().update("connections", connectionValues(model), "uid = ?", args(model.getUid()));
    }

    public String getConnectionId(String friendlyName, String url) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT uid FROM connections WHERE friendly_name = ? AND domain_url = ?", args(friendlyName, url))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // ---- menus and categories

    private List<MenuModel> menus(String sql, String... selection) {
        List<MenuModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selection)) {
            while (c.moveToNext()) {
                MenuModel m = new MenuModel(c.getLong(c.getColumnIndexOrThrow("connection_id")),
                        c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("media_type")),
                        c.getString(c.getColumnIndexOrThrow("category_id")));
                m.setUid(c.getLong(c.getColumnIndexOrThrow("uid")));
                m.setSelected(c.getInt(c.getColumnIndexOrThrow("selected")) == 1);
                list.add(m);
            }
        }
        return list;
    }

    /** Every menu of the connection, on the dashboard or not. */
    public List<MenuModel> getMenus(long connectionId) {
        return menus("SELECT * FROM menus WHERE connection_id = ? ORDER BY uid", args(connectionId));
    }

    public List<MenuModel> getDashboardMenus(long connectionId) {
        return menus("SELECT * FROM menus WHERE connection_id = ? AND selected = 1 ORDER BY uid", args(connectionId));
    }

    /** A new menu is stored on the dashboard; a stored one keeps its dashboard flag as the model has it. */
    public void insertOrUpdateMenu(MenuModel menu) {
        if (menu.getUid() == 0) {
            menu.setSelected(true);
            ContentValues v = new ContentValues();
            v.put("connection_id", menu.getConnection_id());
            v.put("name", menu.getName());
            v.put("media_type", menu.getMedia_type());
            v.put("category_id", menu.getCategory_id());
            v.put("selected", 1);
            menu.setUid(getWritableDatabase().insert("menus", null, v));
        } else {
            ContentValues v = new ContentValues();
            v.put("selected", menu.isSelected() ? 1 : 0);
            getWritableDatabase().update("menus", v, "uid = ?", args(menu.getUid()));
        }
    }

    /** The categories of a media type as menus: the stored menu of a category, else a new one. */
    private List<MenuModel> categoryMenus(long connectionId, String mediaType) {
        return menus("SELECT COALESCE(m.uid, 0) AS uid, c.connection_id, c.category_name AS name, c.media_type,"
                + " c.category_id, COALESCE(m.selected, 0) AS selected FROM categories c LEFT JOIN menus m"
                + " ON m.connection_id = c.connection_id AND m.media_type = c.media_type AND m.category_id = c.category_id"
                + " WHERE c.connection_id = ? AND c.media_type = ? ORDER BY c.rowid", args(connectionId, mediaType));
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
}
