package com.ixsalin.iptv.android.models;

/** A section of the reminders list; its view type (99-103) says which. */
public class BaseFakeModel extends BaseModel {

    private final int viewType;

    public BaseFakeModel(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
