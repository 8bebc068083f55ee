package io.nn.lpop;

/** Posted on the EventBus after a favourite changes, so the lists that show it reload. */
public class ChannelUpdateEvent {

    public ChannelUpdateEvent() {
    }
}
