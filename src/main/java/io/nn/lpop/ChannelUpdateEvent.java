package io.nn.lpop;

/** Posted on the EventBus after a favourite changes. */
public class ChannelUpdateEvent {

    public ChannelUpdateEvent() {
    }
}
