package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;

/** Live TV of a connection. */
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
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
    }

    public boolean isMultiscreenVisible() {
        return false;
    }

    public void hideMultiscreen() {
    }

    public void showCatchupList(int tab) {
    }
}
