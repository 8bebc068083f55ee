/*
 * Holds the application object and its context in static fields set in onCreate, so static helpers
 * elsewhere can reach preferences and resources. getRemoteConfig falls back from the config saved
 * in preferences to the JSON bundled as a raw resource. The static fields stay null until onCreate
 * has run.
 */
package com.ixsalin.iptv.android;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.utils.PrefManager;
import com.media.fouru.player.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class MyApplication extends Application {

    private static MyApplication instance;

    private static Context context;

    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        prefManager = new PrefManager(this);
    }

    public static Context getContext() {
        return context;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    /** The stored remote config, else the default settings bundled in res/raw. */
    public static RemoteConfigModel getRemoteConfig() {
        RemoteConfigModel stored = instance.getPrefManager().getRemoteConfigModel();
        if (stored != null) return stored;
        // Nothing is cached: while no config is stored, every call opens and parses the bundled
        // file again, and try-with-resources closes the reader.
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.default_settings), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, RemoteConfigModel.class);
        } catch (java.io.IOException e) {
            // A read failure is rethrown unchecked, so callers need no checked exception handling.
            throw new IllegalStateException(e);
        }
    }
}
