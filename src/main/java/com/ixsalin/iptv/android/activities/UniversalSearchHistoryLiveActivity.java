/*
 * Loads a connection's channels, VODs and series in a background task: the recently played lists
 * when media_type is history, the full lists otherwise. Channels then appear in a linear list, and
 * VODs and series together in a grid. One search box drives both lists: the channel list is
 * refilled by hand from allChannels with a case-insensitive name match, while the media adapter
 * applies its own filter. Removing an item from recents takes it out of both the shown list and
 * its source, so later searches do not bring it back.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.PlayerLauncher;
import io.nn.lpop.VodSeriesListAdapter;

/** Search over a connection's channels, movies and series; in "universal_history" mode its recently played. */
public class UniversalSearchHistoryLiveActivity extends AppCompatActivity {

    public ConnectionInfoModel connectionInfo;

    /**
     * Taken from the "media_type" extra; only the history value changes behaviour here, and any
     * other value means search.
     */
    public String mediaType;

    /** Every channel of the screen; the channel list shows those that match the search. */
    private final List<BaseModel> allChannels = new ArrayList<>();

    /**
     * The channel adapter's backing list: the entries of allChannels that match the current
     * search, refilled on each change.
     */
    private final List<BaseModel> channels = new ArrayList<>();

    /**
     * Holds the VODs first and then the series, in one list handed to the grid adapter.
     */
    private final List<BaseModel> media = new ArrayList<>();

    private ClassicChannelAdapter2 channelAdapter;

    private VodSeriesListAdapter mediaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        mediaType = getIntent().getStringExtra("media_type");
        boolean history = MenuModel.TYPE_HISTORY.equals(mediaType);
        long uid = connectionInfo.getUid();
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppDatabase database = AppDatabase.getInstance(UniversalSearchHistoryLiveActivity.this);
                // Only the background step fills allChannels and media. channels is copied in the
                // result step, and showLists creates the adapters after that, so neither adapter
                // is built on a half-filled list.
                allChannels.addAll(history ? database.getRecentLiveChannels(uid) : database.getLiveChannels(uid));
                media.addAll(history ? database.getRecentVods(uid) : database.getVods(uid, null));
                media.addAll(history ? database.getRecentSeries(uid) : database.getSeries(uid, null));
                return null;
            }

            @Override
            public void onPostExecute(Void unused) {
                channels.addAll(allChannels);
                showLists();
            }
        }.execute();
    }

    private void showLists() {
        RecyclerView channelList = findViewById(R.id.recycler_channels);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        channelAdapter = new ClassicChannelAdapter2(this, channels, null, true, new ChannelListener(), connectionInfo);
        channelList.setAdapter(channelAdapter);

        RecyclerView mediaList = findViewById(R.id.recycler_vods);
        mediaList.setLayoutManager(new GridLayoutManager(this, MovieSeriesListFragment.SPAN_COUNT));
        mediaAdapter = new VodSeriesListAdapter(this, media, new MovieSeriesDetailFragment.CardListener(this, connectionInfo) {
            @Override
            public void onRecentRemoved(int position) {
                // remove(position) returns the removed item, which is then taken out of the
                // adapter's unfiltered items too, so clearing the search cannot restore it.
                mediaAdapter.originalItems.remove(media.remove(position));
                mediaAdapter.notifyDataSetChanged();
            }
        }, connectionInfo, null, false, "");
        mediaList.setAdapter(mediaAdapter);

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both sides are lower-cased, so "news" matches "BBC News"; an empty query matches
                // every channel and brings back the full list.
                String query = s.toString().toLowerCase();
                // The channel adapter has no filter of its own: its list is refilled here.
                channels.clear();
                for (BaseModel channel : allChannels) {
                    // Every entry is cast to LiveChannelModel, so allChannels must hold only that
                    // type.
                    if (((LiveChannelModel) channel).getName().toLowerCase().contains(query)) channels.add(channel);
                }
                channelAdapter.notifyDataSetChanged();
                // The raw text goes to the media adapter, which applies its own case handling.
                mediaAdapter.filter(s.toString());
            }
        });
    }

    /** Plays a channel; after Remove from Recent its row goes. */
    private class ChannelListener implements ClassicChannelAdapter2.ChannelActionListener {

        @Override
        public void onRemovedFromRecent(int position) {
            // The row is removed from the shown list, and the returned item from allChannels, so a
            // later search cannot bring it back.
            allChannels.remove(channels.remove(position));
            channelAdapter.notifyDataSetChanged();
        }

        /**
         * A plain click uses the external player package saved in preferences, whereas
         * onPlayerChosen passes the player the user picked.
         */
        @Override
        public void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position) {
            PlayerLauncher.launchPlayer(UniversalSearchHistoryLiveActivity.this, connectionInfo, channel,
                    MyApplication.getInstance().getPrefManager().getExternalPlayerPackage(), null, false);
        }

        /**
         * Favourite changes need no list update on this screen.
         */
        @Override
        public void onFavouriteRemoved(int position) {
        }

        @Override
        public void onFavouriteChanged(int position) {
        }

        @Override
        public void onPlayerChosen(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position, String player,
                                 boolean external) {
            PlayerLauncher.launchPlayer(UniversalSearchHistoryLiveActivity.this, connectionInfo, channel, player, null,
                    false);
        }
    }

    /** The folder tree asked for by the recording dialog's folder picker comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlayerLauncher.onSdPermissionResult(this, requestCode, resultCode, data);
    }
}
