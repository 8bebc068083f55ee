package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.media.fouru.player.R;

/** Live TV of a connection: the channel list, its catch-up list and the multiscreen overlay. */
public class LiveTVActivity extends AppCompatActivity {

    public static boolean isCatchupRequested;

    public ConnectionInfoModel connectionInfo;

    public Fragment currentFragment;

    public static boolean isLiveTvModel(BaseModel model) {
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
}
