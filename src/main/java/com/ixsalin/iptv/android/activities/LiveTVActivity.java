package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.media.fouru.player.R;

import io.nn.lpop.PlayerLauncher;

/** Live TV of a connection: the channel list, its catch-up list and the multiscreen overlay. */
public class LiveTVActivity extends AppCompatActivity {

    public static boolean isCatchupRequested;

    public ConnectionInfoModel connectionInfo;

    public Fragment currentFragment;

    public static boolean isEpgModel(BaseModel model) {
        return model instanceof LiveChannelWithEpgModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        currentFragment = new LiveFullScreenFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, currentFragment).commitNow();
    }

    public boolean isMultiscreenVisible() {
        return findViewById(R.id.multiscreen).getVisibility() == View.VISIBLE;
    }

    public void hideMultiscreen() {
        findViewById(R.id.multiscreen).setVisibility(View.GONE);
    }

    /** Tab 1, the only one: the cloud catch-up list of the selected channel. */
    public void showCatchupList(int tab) {
        ((LiveFullScreenFragment) currentFragment).showCatchup();
    }

    /** The folder tree asked for by the recording dialog's folder picker comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlayerLauncher.onSdPermissionResult(this, requestCode, resultCode, data);
    }
}
