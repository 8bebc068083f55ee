package com.ixsalin.iptv.android.models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A view holder for a view that binds itself. */
public class ViewWrapper<T extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(T view) {
        super(view);
    }
}
