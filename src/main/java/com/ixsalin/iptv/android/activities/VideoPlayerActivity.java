/*
 * Plays one media item: onCreate reads the PlayerModel from playerModel(), shows its name in the
 * title view and starts the VideoView on its URL.
 */
package com.ixsalin.iptv.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.models.PlayerModel;
import com.media.fouru.player.R;

/** Plays "player_model"'s media_url full screen, with its media_name as the title. */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Read after setContentView, so both views exist when the model's name and URL are
        // applied; a missing extra makes playerModel null here.
        PlayerModel playerModel = playerModel();
        ((TextView) findViewById(R.id.txt_media_name)).setText(playerModel.getMedia_name());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(playerModel.getMedia_url()));
        videoView.start();
    }

    /** What to play. */
    protected PlayerModel playerModel() {
        // The intent extra must hold a Serializable PlayerModel; any other type makes this cast
        // throw.
        return (PlayerModel) getIntent().getSerializableExtra("player_model");
    }
}
