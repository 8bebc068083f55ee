/*
 * Pairs one live channel with its guide entries so a list row can show the channel and its
 * programmes together.
 */
package com.ixsalin.iptv.android.models;

import java.util.List;

/** A live channel with its guide. */
public class LiveChannelWithEpgModel extends BaseModel {

    private LiveChannelModel liveTVModel;
    /**
     * Null until setEpg_list is called.
     */
    private List<EPGModel> epg_list;

    public LiveChannelWithEpgModel() {
    }

    public LiveChannelModel getLiveTVModel() {
        return liveTVModel;
    }

    public void setLiveTVModel(LiveChannelModel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }

    public List<EPGModel> getEpg_list() {
        return epg_list;
    }

    public void setEpg_list(List<EPGModel> epg_list) {
        this.epg_list = epg_list;
    }
}
