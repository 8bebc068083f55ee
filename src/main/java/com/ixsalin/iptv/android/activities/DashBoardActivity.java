package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

/** The home screen of one connection. */
public class DashBoardActivity extends AppCompatActivity {

    public ConnectionInfoModel connectionInfo;

    public Fragment currentFragment;

    /** Whether the recording folder is on USB storage (OTG). */
    public static boolean isPathOtgSelected() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        ((TextView) findViewById(R.id.txt_connection_name)).setText(connectionInfo.getFriendly_name());
    }
}
