package com.google.android.gms.cast.framework;

/**
 * Stand-in for a cast session: no Cast SDK is served and a cast device is not rebuilt. It keeps the stream it
 * was handed, which is what a connected receiver would play.
 */
public class CastSession {

    public String mediaUrl;

    public String mediaTitle;

    public void play(String url, String title) {
        mediaUrl = url;
        mediaTitle = title;
    }
}
