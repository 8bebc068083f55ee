package com.ixsalin.iptv.android.models;

/** A video player app the user added, by its package name. */
public class ExternalPlayerModel {

    private String player_name;
    private String player_package_name;

    public String getPlayer_package_name() {
        return player_package_name;
    }
}
