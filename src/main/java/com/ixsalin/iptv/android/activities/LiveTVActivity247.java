package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.fragments.cat247.LiveFullScreenFragment247;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.media.fouru.player.R;

import io.nn.lpop.PlayerLauncher;

/** The 24/7 channels of a connection: the channel list and its catch-up list. */
public class LiveTVActivity247 extends AppCompatActivity {

    public static boolean cloudCatchupRequested;

    public ConnectionInfoModel connectionInfo;

    public Fragment currentFragment;

    public static boolean isEpgModel(BaseModel model) {
        return model instanceof LiveChannel247WithEpgModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        currentFragment = new LiveFullScreenFragment247();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commitNow();
    }

    /** Tab 1, the only one: the cloud catch-up list of the selected channel. */
    public void showCatchupList(int tab) {
        ((LiveFullScreenFragment247) currentFragment).showCatchup();
    }

    /** The folder tree asked for by the recording dialog's folder picker comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlayerLauncher.onSdPermissionResult(this, requestCode, resultCode, data);
    }
}
