/*
 * Describes what the player screen should play. It is Serializable, so it can be handed on whole.
 * Only the name and URL can be read back here, while the player and user agent have setters only.
 */
package com.ixsalin.iptv.android.models;

import java.io.Serializable;

/** What the player screen plays: a name, a URL and the player chosen. */
public class PlayerModel implements Serializable {

    private String media_name;
    private String media_url;
    private String player;
    /**
     * Kept with the URL so the request can send this user agent.
     */
    private String user_agent;

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }
}
