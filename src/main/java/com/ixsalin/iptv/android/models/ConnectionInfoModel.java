/*
 * Holds one saved connection's server, account and guide settings. It is Serializable, so it can
 * travel as an Intent extra, and MenuLoadTask reads it back with
 * getSerializableExtra("connectionInfoModel"). The uid is the key the shown code passes to
 * AppDatabase.getEpisodes and getMenus and to UtilMethods.isParentalEnabled. Several guide and
 * state fields have setters but no getters in this class.
 */
package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** A saved playlist login: the server, the account and how its guide is read. */
public class ConnectionInfoModel implements Serializable {

    /**
     * The key that ties menus, episodes and the parental setting to this connection in the shown
     * lookups.
     */
    private long uid;
    private long parent_profile_id;
    private String friendly_name;
    private String domain_url;
    private String username;
    /**
     * Kept as a plain field, so it is part of the serialized form along with every other field.
     */
    private String password;
    private String type;
    private String epg_mode;
    private String epg_offset;
    private String group_channel_numbering;
    private String xstreamTimeZone;
    private String oneStreamToken;
    private boolean online;
    private boolean oneStream;
    private boolean is_default_login_profile;
    /**
     * Starts at -1, not 0, until setExpire_date is called.
     */
    private long expire_date = -1;

    /**
     * Every field starts at its Java default except expire_date, which starts at -1.
     */
    public ConnectionInfoModel() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getParent_profile_id() {
        return parent_profile_id;
    }

    public void setParent_profile_id(long parent_profile_id) {
        this.parent_profile_id = parent_profile_id;
    }

    public String getFriendly_name() {
        return friendly_name;
    }

    public void setFriendly_name(String friendly_name) {
        this.friendly_name = friendly_name;
    }

    public String getDomain_url() {
        return domain_url;
    }

    public void setDomain_url(String domain_url) {
        this.domain_url = domain_url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * epg_mode, epg_offset, group_channel_numbering, xstreamTimeZone, online and oneStream can
     * only be set through this class and have no getters here.
     */
    public void setEpg_mode(String epg_mode) {
        this.epg_mode = epg_mode;
    }

    public void setEpg_offset(String epg_offset) {
        this.epg_offset = epg_offset;
    }

    public void setGroup_channel_numbering(String group_channel_numbering) {
        this.group_channel_numbering = group_channel_numbering;
    }

    public void setXstreamTimeZone(String xstreamTimeZone) {
        this.xstreamTimeZone = xstreamTimeZone;
    }

    public String getOneStreamToken() {
        return oneStreamToken;
    }

    public void setOneStreamToken(String oneStreamToken) {
        this.oneStreamToken = oneStreamToken;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOneStream(boolean oneStream) {
        this.oneStream = oneStream;
    }

    public boolean isIs_default_login_profile() {
        return is_default_login_profile;
    }

    public void setIs_default_login_profile(boolean is_default_login_profile) {
        this.is_default_login_profile = is_default_login_profile;
    }

    public long getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(long expire_date) {
        this.expire_date = expire_date;
    }
}
