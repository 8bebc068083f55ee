package com.ixsalin.iptv.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.media.fouru.player.R;

import io.nn.lpop.PlayerLauncher;

/** Plays the channel of a running reminder ("currentPlayingChannel") full screen, with its name as the title. */
public class RemainderTVActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ConnectionInfoModel connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        LiveChannelModelforsc channel = (LiveChannelModelforsc) getIntent().getSerializableExtra("currentPlayingChannel");
        ((TextView) findViewById(R.id.txt_media_name)).setText(channel.getName());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(PlayerLauncher.buildStreamUrl(this, connectionInfo, "live",
                channel.getStream_id(), "m3u8", null, null)));
        videoView.start();
    }
}
