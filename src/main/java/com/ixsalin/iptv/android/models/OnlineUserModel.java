package com.ixsalin.iptv.android.models;

/** The signed-in online account whose playlists are kept on the server. */
public class OnlineUserModel {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
