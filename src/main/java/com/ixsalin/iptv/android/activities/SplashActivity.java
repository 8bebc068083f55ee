/*
 * Picks the first screen. A background task scans the stored connections for one marked as the
 * default login profile. The result step then starts the dashboard with it, or the playlist login
 * when none is marked, and finishes itself so that Back does not return here. storeConfig,
 * separately, decodes a fetched config body and saves it in preferences.
 */
package com.ixsalin.iptv.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

import java.nio.charset.StandardCharsets;

import io.nn.lpop.BackgroundTask;

/** The start: opens the dashboard of the default login profile, else the playlist login. */
public class SplashActivity extends AppCompatActivity {

    public static String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new BackgroundTask<Void, ConnectionInfoModel>() {
            @Override
            public ConnectionInfoModel doInBackground(Void... params) {
                for (ConnectionInfoModel connection : AppDatabase.getInstance(SplashActivity.this).getConnections()) {
                    // If several connections are marked, the first in the order the database
                    // returns them wins.
                    if (connection.isIs_default_login_profile()) return connection;
                }
                return null;
            }

            @Override
            public void onPostExecute(ConnectionInfoModel connection) {
                Intent intent;
                if (connection != null) {
                    intent = new Intent(SplashActivity.this, DashBoardActivity.class);
                    intent.putExtra("connectionInfoModel", connection);
                } else {
                    intent = new Intent(SplashActivity.this, PlaylistLoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    /** Stores a config fetched from the server: its body is Base64-encoded as many times as the current enc_level. */
    public static void storeConfig(String rawBody, Context context) {
        String config = rawBody;
        // The loop bound is read again on each pass through getRemoteConfig, which returns the
        // stored config or the bundled default. For example, with enc_level 2 a body that is
        // Base64 of Base64 of the JSON becomes the JSON after two decodes, and with 0 the body is
        // saved as it came.
        for (long i = 0; i < MyApplication.getRemoteConfig().getEnc_level(); i++) {
            config = new String(Base64.decode(config, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(config);
    }
}
