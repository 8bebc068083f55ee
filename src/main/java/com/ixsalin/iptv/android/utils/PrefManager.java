package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

/** The app's settings, kept in SharedPreferences. */
public class PrefManager {

    private static final String KEY_REMOTE_CONFIG = "remote_config";

    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public RemoteConfigModel getRemoteConfigModel() {
        String json = prefs.getString(KEY_REMOTE_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, RemoteConfigModel.class);
    }

    public void saveRemoteConfig(String json) {
        prefs.edit().putString(KEY_REMOTE_CONFIG, json).apply();
    }
}
