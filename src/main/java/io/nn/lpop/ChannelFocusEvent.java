package io.nn.lpop;

import com.ixsalin.iptv.android.models.LiveChannelModel;

/** Posted on the EventBus when a channel row gains focus. */
public class ChannelFocusEvent {

    public final int position;

    public final LiveChannelModel channel;

    public ChannelFocusEvent(int position, LiveChannelModel channel) {
        this.position = position;
        this.channel = channel;
    }
}
