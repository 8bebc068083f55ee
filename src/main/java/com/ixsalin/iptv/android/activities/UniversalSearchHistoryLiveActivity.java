package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** Search over a connection's channels, movies and series; in "universal_history" mode its recently played. */
public class UniversalSearchHistoryLiveActivity extends AppCompatActivity {

    public ConnectionInfoModel connectionInfo;

    public String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
    }
}
