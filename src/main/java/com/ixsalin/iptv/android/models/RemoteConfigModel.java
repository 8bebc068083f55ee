/*
 * Holds the app's remote settings, and every field is read-only except dnsArray, which has a
 * setter and no getter. When Gson reads JSON that lacks a field, it keeps the field's initial
 * value: booleans stay false, strings stay null and enc_level stays -1. Some switches, such as
 * recording and channel_reporting, are strings rather than booleans, so callers compare their
 * text.
 */
package com.ixsalin.iptv.android.models;

import java.util.ArrayList;

/** The app's remote settings, read with Gson from the stored config or the bundled default. */
public class RemoteConfigModel {

    private String version_message;
    /**
     * False when the JSON omits it, so a missing flag never forces an update.
     */
    private boolean version_force_update;
    /**
     * Stays null when the JSON has no passcode.
     */
    private String app_settings_passcode;
    private String about_name;
    private String cloud_recent_fav;
    private String cloud_recent_fav_url;
    private String recording;
    private String channel_reporting;
    private String channel_report_url;
    private String multi_profile_auto_login;
    private String theme_default_layout;
    private boolean cloudTimeShift;
    private boolean cloudcatchup;
    private boolean default_play;
    private String main_config_url;
    /**
     * Starts at -1, so -1 means the config gave no level; any value Gson reads replaces it.
     */
    private long enc_level = -1;
    /**
     * Filled through setDnsArray with DnsModel entries and null until then.
     */
    private ArrayList<DnsModel> dnsArray;
    private String onlineAddXstreamList;

    public String getVersion_message() {
        return version_message;
    }

    public boolean isVersion_force_update() {
        return version_force_update;
    }

    public String getApp_settings_passcode() {
        return app_settings_passcode;
    }

    public String getAbout_name() {
        return about_name;
    }

    public String getCloud_recent_fav() {
        return cloud_recent_fav;
    }

    public String getCloud_recent_fav_url() {
        return cloud_recent_fav_url;
    }

    public String getRecording() {
        return recording;
    }

    public String getChannel_reporting() {
        return channel_reporting;
    }

    public String getChannel_report_url() {
        return channel_report_url;
    }

    public String getMulti_profile_auto_login() {
        return multi_profile_auto_login;
    }

    public String getTheme_default_layout() {
        return theme_default_layout;
    }

    public boolean isCloudTimeShift() {
        return cloudTimeShift;
    }

    public boolean isCloudcatchup() {
        return cloudcatchup;
    }

    public boolean isDefault_play() {
        return default_play;
    }

    public String getMain_config_url() {
        return main_config_url;
    }

    public long getEnc_level() {
        return enc_level;
    }

    public void setDnsArray(ArrayList<DnsModel> dnsArray) {
        this.dnsArray = dnsArray;
    }

    public String getOnlineAddXstreamList() {
        return onlineAddXstreamList;
    }
}
