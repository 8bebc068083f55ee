package com.ixsalin.iptv.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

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
}
