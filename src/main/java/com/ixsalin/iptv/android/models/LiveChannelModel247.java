package com.ixsalin.iptv.android.models;

/** A 24/7 channel of a connection: the same row as a live channel, listed apart. */
public class LiveChannelModel247 extends ChannelModel {
}
