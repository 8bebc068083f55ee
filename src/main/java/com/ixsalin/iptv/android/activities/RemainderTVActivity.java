/*
 * Gives VideoPlayerActivity its model to play. The channel from the "currentPlayingChannel" extra
 * supplies the title, and together with the connection from "connectionInfoModel" it yields a live
 * m3u8 stream URL built by PlayerLauncher.
 */
package com.ixsalin.iptv.android.activities;

import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModelforsc;
import com.ixsalin.iptv.android.models.PlayerModel;

import io.nn.lpop.PlayerLauncher;

/** Plays the channel of a running reminder ("currentPlayingChannel") full screen, with its name as the title. */
public class RemainderTVActivity extends VideoPlayerActivity {

    @Override
    protected PlayerModel playerModel() {
        ConnectionInfoModel connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        LiveChannelModelforsc channel = (LiveChannelModelforsc) getIntent().getSerializableExtra("currentPlayingChannel");
        PlayerModel playerModel = new PlayerModel();
        playerModel.setMedia_name(channel.getName());
        // The channel's stream id selects the stream, while "live" and "m3u8" give the stream kind
        // and format passed to the builder.
        playerModel.setMedia_url(PlayerLauncher.buildStreamUrl(this, connectionInfo, "live", channel.getStream_id(), "m3u8",
                null, null));
        return playerModel;
    }
}
