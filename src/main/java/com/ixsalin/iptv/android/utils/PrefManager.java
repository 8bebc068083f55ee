/*
 * Wraps one private SharedPreferences file, "app_settings", with typed getters and setters that
 * each use one key. Every read returns a fixed default when its key is absent. The remote config
 * and online user are stored as JSON and decoded with Gson on every read. Each setter writes with
 * apply(), so later reads see the change at once while the disk write happens in the background.
 */
package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.OnlineUserModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.media.fouru.player.R;

import java.util.HashSet;
import java.util.Set;

import io.nn.lpop.AppConstants;

/**
 * The app's settings, kept in SharedPreferences. Sort codes: 1 number, 2 date added, 3 A-Z, 4 Z-A. Player
 * choices hold a built-in player name (AppConstants) or an app's package name.
 */
public class PrefManager {

    private final Context context;

    /**
     * Opened once in the constructor. Every accessor uses this same file, so the key strings below
     * must stay unchanged for saved settings to keep loading.
     */
    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public RemoteConfigModel getRemoteConfigModel() {
        String json = prefs.getString("remote_config", null);
        // Returns null when nothing is saved. A new Gson is built on each call, so every call
        // yields a fresh object, and malformed JSON makes Gson throw rather than return null.
        return json == null ? null : new Gson().fromJson(json, RemoteConfigModel.class);
    }

    public void saveRemoteConfig(String json) {
        // Saves the text unchecked, so a bad string only fails later, when getRemoteConfigModel
        // decodes it.
        prefs.edit().putString("remote_config", json).apply();
    }

    public OnlineUserModel getOnlineUser() {
        String json = prefs.getString("online_user", null);
        // This class only reads the online_user key; it has no setter for it.
        return json == null ? null : new Gson().fromJson(json, OnlineUserModel.class);
    }

    public String getParentalPassword() {
        // Falls back to a four-digit default, so UtilMethods.isParentalEnabled sees a non-empty
        // password before the user picks one. For example, connection id 5 with nothing saved
        // gives true.
        return prefs.getString("parental_password", "0000");
    }

    // ---- sort codes

    public int getVodSortOrder() {
        // Defaults to code 1, sort by number. The setter does not check the range, so any int
        // passed in is stored and returned.
        return prefs.getInt("sort_vod", 1);
    }

    public void setVodSortOrder(int sortCode) {
        prefs.edit().putInt("sort_vod", sortCode).apply();
    }

    public int getSeriesSortOrder() {
        return prefs.getInt("sort_series", 1);
    }

    public void setSeriesSortOrder(int sortCode) {
        prefs.edit().putInt("sort_series", sortCode).apply();
    }

    /**
     * The category and list sort codes from here down only have getters in this class, and each
     * defaults to 1.
     */
    public int getCategoryMovieSort() {
        return prefs.getInt("sort_category_movie", 1);
    }

    public int getCategorySeriesSort() {
        return prefs.getInt("sort_category_series", 1);
    }

    public int getCategoryLiveSort() {
        return prefs.getInt("sort_category_live", 1);
    }

    public int getCategory247Sort() {
        return prefs.getInt("sort_category_247", 1);
    }

    public int getLiveSort() {
        return prefs.getInt("sort_live", 1);
    }

    public int get247Sort() {
        return prefs.getInt("sort_247", 1);
    }

    // ---- resume, recording folder, provider and device

    public void setRememberChoice(boolean remember) {
        prefs.edit().putBoolean("remember_resume_choice", remember).apply();
    }

    public void setResumeAction(String action) {
        prefs.edit().putString("resume_action", action).apply();
    }

    public String getStoragePath() {
        // The default is rebuilt on each call from the external storage root, a "/" and a string
        // resource. It is only saved once setStoragePath is called.
        return prefs.getString("storage_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getString(R.string.defaultrecordpath));
    }

    public void setStoragePath(String path) {
        prefs.edit().putString("storage_path", path).apply();
    }

    /** The folder tree the user granted on removable storage, or null. */
    public String getExternalUrl() {
        return prefs.getString("external_url", null);
    }

    public void setExternalUrl(String treeUri) {
        prefs.edit().putString("external_url", treeUri).apply();
    }

    public String getProviderName() {
        return prefs.getString("provider", null);
    }

    public void setProvider(String provider) {
        prefs.edit().putString("provider", provider).apply();
    }

    public void setAppExited(boolean exited) {
        prefs.edit().putBoolean("app_exited", exited).apply();
    }

    public void setAutoBoot(boolean autoBoot) {
        prefs.edit().putBoolean("auto_boot", autoBoot).apply();
    }

    public void setTvLayout(boolean tvLayout) {
        prefs.edit().putBoolean("tv_layout", tvLayout).apply();
    }

    public void setDeviceTypeSource(String source) {
        prefs.edit().putString("device_type_source", source).apply();
    }

    /** Names of the recordings the recording plugin has stored. */
    public Set<String> getRecordingSet() {
        // A fresh empty set is the default on each call. SharedPreferences requires that a set it
        // returns is not modified, so copy it before adding names.
        return prefs.getStringSet("recordings", new HashSet<>());
    }

    public boolean isMxPluginAlertShown() {
        return prefs.getBoolean("mx_plugin_alert_shown", false);
    }

    public void setMxPluginAlertShown(boolean shown) {
        prefs.edit().putBoolean("mx_plugin_alert_shown", shown).apply();
    }

    // ---- players

    public String getExternalPlayerPackage() {
        // The live player lives under the player_live key. This getter and the other three player
        // getters all fall back to the built-in player label.
        return prefs.getString("player_live", AppConstants.DEFAULT_PLAYER_LABEL);
    }

    public String getCatchupPlayer() {
        return prefs.getString("player_catchup", AppConstants.DEFAULT_PLAYER_LABEL);
    }

    public String getDefaultMoviePlayer() {
        return prefs.getString("player_movie", AppConstants.DEFAULT_PLAYER_LABEL);
    }

    public String getDefaultEpisodePlayer() {
        return prefs.getString("player_episode", AppConstants.DEFAULT_PLAYER_LABEL);
    }
}
