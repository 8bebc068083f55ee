package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;

/** The movies or series of a connection. */
public class MovieSeriesActivity extends AppCompatActivity {

    public ConnectionInfoModel connectionInfo;

    public long connectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        connectionId = connectionInfo.getUid();
    }
}
