/*
 * Holds one movie record of a connection and supplies DIFF_CALLBACK so list adapters can work out
 * row updates. Identity is the pair of connection_id and stream_id. Content equality also compares
 * name and favourite, so toggling favourite through setFavourite makes a row rebind. Changes to
 * the icon, category, added date or other fields do not count as a content change.
 */
package com.ixsalin.iptv.android.models;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/** A movie of a connection. */
public class VodModel extends BaseModel {

    /**
     * A single shared callback with no state. It can read the private fields directly because it
     * is declared inside VodModel.
     */
    public static final DiffUtil.ItemCallback<VodModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<VodModel>() {
        @Override
        public boolean areItemsTheSame(VodModel oldItem, VodModel newItem) {
            // Objects.equals treats two null stream ids as equal, so two movies of the same
            // connection that both lack a stream id count as the same item.
            return oldItem.connection_id == newItem.connection_id && Objects.equals(oldItem.stream_id, newItem.stream_id);
        }

        @Override
        public boolean areContentsTheSame(VodModel oldItem, VodModel newItem) {
            // Repeats the identity check so contents only match for the same item. For example,
            // same ids and same name with favourite false before and true after gives false, and
            // the row is rebound.
            return areItemsTheSame(oldItem, newItem) && Objects.equals(oldItem.name, newItem.name)
                    && oldItem.favourite == newItem.favourite;
        }
    };

    private long connection_id;
    private String stream_id;
    private String name;
    private long num;
    private String category_name;
    private String stream_icon;
    private String added;
    private String container_extension;
    private boolean favourite;
    private boolean parental_control;

    public long getConnection_id() {
        return connection_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getName() {
        return name;
    }

    public long getNum() {
        return num;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getAdded() {
        return added;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isParental_control() {
        return parental_control;
    }
}
