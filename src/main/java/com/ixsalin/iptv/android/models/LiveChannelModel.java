package com.ixsalin.iptv.android.models;

/** A live channel of a connection. */
public class LiveChannelModel extends ChannelModel {
}
