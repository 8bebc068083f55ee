/*
 * Lists the live channels of LiveTVActivity's connection and starts their playback.
 * createChannelList loads the channels and their guide from AppDatabase on a BackgroundTask and
 * hands the items to an adapter factory; this fragment's factory builds a ClassicChannelAdapter2
 * with itself as listener. The adapter field is set only when that load finishes, so showCatchup
 * needs the load to have run first. Catch-up lists a channel's ended programmes and plays one
 * through PlayerLauncher with a time-shift URL built from the connection's account details.
 */
package com.ixsalin.iptv.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ClassicChannelAdapter2;
import io.nn.lpop.PlayerLauncher;

/** The channel list of LiveTVActivity; a click plays the channel in the chosen live player. */
public class LiveFullScreenFragment extends Fragment implements ClassicChannelAdapter2.ChannelActionListener {

    /**
     * Taken from the host activity in onCreateView and used for every playback started here.
     */
    private ConnectionInfoModel connectionInfo;

    /**
     * Assigned by the factory lambda in onPostExecute, not in onCreateView, so it stays null until
     * the channels have loaded.
     */
    private ClassicChannelAdapter2 adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LiveTVActivity, whose connectionInfo picks the connection.
        LiveTVActivity activity = (LiveTVActivity) requireActivity();
        connectionInfo = activity.connectionInfo;
        // false selects the live list rather than the 24/7 one. The lambda both builds the adapter
        // and stores it in the field.
        return createChannelList(inflater, container, activity, connectionInfo, false,
                items -> adapter = new ClassicChannelAdapter2(activity, items, null, true, this, connectionInfo));
    }

    /**
     * The list of the connection's live or 24/7 channels (of the activity's "category_id" extra, when given), each
     * wrapped with its guide when it has one, in the adapter made of them.
     */
    public static View createChannelList(LayoutInflater inflater, ViewGroup container, Activity activity,
                                         ConnectionInfoModel connectionInfo, boolean channels247,
                                         Function<List<BaseModel>, RecyclerView.Adapter<?>> adapterOf) {
        View view = inflater.inflate(R.layout.fragment_live_full_screen, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_channels);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Read once on the main thread; null means every category is listed.
        String categoryId = activity.getIntent().getStringExtra("category_id");
        // The task reaches the database through the application context, which
        // AppDatabase.getInstance would use anyway.
        Context context = activity.getApplicationContext();
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                AppDatabase database = AppDatabase.getInstance(context);
                long connectionId = connectionInfo.getUid();
                List<BaseModel> items = new ArrayList<>();
                // Both lists come back ordered by channel number, and that order is kept.
                for (ChannelModel channel : channels247 ? database.getLiveChannels247(connectionId)
                        : database.getLiveChannels(connectionId)) {
                    // Categories are compared as text, and a channel with a null category is
                    // skipped whenever a filter is given.
                    if (categoryId != null && !categoryId.equals(channel.getCategory_id())) continue;
                    // -1 and -1 ask for the channel's whole guide, not a time window.
                    List<EPGModel> epg = database.getEpgForChannel(channel.getEpg_channel_id(), -1, -1);
                    // A channel with no guide rows is listed unwrapped, so the adapter receives
                    // both plain and wrapped items.
                    items.add(epg.isEmpty() ? channel : withEpg(channel, epg));
                }
                return items;
            }

            @Override
            public void onPostExecute(List<BaseModel> items) {
                // Runs on the main thread once loading finishes; only then does the factory build
                // the adapter.
                recyclerView.setAdapter(adapterOf.apply(items));
            }
        }.execute();
        return view;
    }

    private static BaseModel withEpg(ChannelModel channel, List<EPGModel> epg) {
        // 24/7 channels get their own wrapper; any other channel must be a LiveChannelModel, or
        // the cast below throws.
        if (channel instanceof LiveChannelModel247) {
            LiveChannel247WithEpgModel item = new LiveChannel247WithEpgModel();
            item.setLiveTVModel((LiveChannelModel247) channel);
            item.setEpg_list(epg);
            return item;
        }
        LiveChannelWithEpgModel item = new LiveChannelWithEpgModel();
        item.setLiveTVModel((LiveChannelModel) channel);
        item.setEpg_list(epg);
        return item;
    }

    /** Lists the past programmes of the selected (focused) channel. */
    public void showCatchup() {
        // The focused row may be a wrapper, so it is unwrapped to its channel before the catch-up
        // list is built.
        BaseModel item = adapter.channelList.get(adapter.getSelectedPosition());
        showCatchup(requireView().findViewById(R.id.list_catchup), connectionInfo, LiveTVActivity.isEpgModel(item)
                ? ((LiveChannelWithEpgModel) item).getLiveTVModel() : (ChannelModel) item);
    }

    /** Lists the channel's past programmes beside the channels; a click plays the programme's time shift. */
    public static void showCatchup(ListView list, ConnectionInfoModel connectionInfo, ChannelModel channel) {
        Context context = list.getContext();
        new BackgroundTask<Void, List<EPGModel>>() {
            private String timezone;

            @Override
            public List<EPGModel> doInBackground(Void... params) {
                AppDatabase database = AppDatabase.getInstance(context);
                // The remote config decides whether account details are looked up under the parent
                // profile or the connection itself; insertConnection makes a connection without a
                // parent its own parent.
                XstreamUserInfoModel userInfo = database.getXstreamUserInfo(
                        PlayerLauncher.usesParentProfile(MyApplication.getRemoteConfig())
                                ? connectionInfo.getParent_profile_id() : connectionInfo.getUid());
                // Stays null when no account details are stored, and is passed as is to
                // formatTime.
                timezone = userInfo == null ? null : userInfo.getTimezone();
                List<EPGModel> past = new ArrayList<>();
                // Loads the whole guide, then keeps only programmes whose end time is set (not -1)
                // and already past. The clock is read again for each programme.
                for (EPGModel epg : database.getEpgForChannel(channel.getEpg_channel_id(), -1, -1)) {
                    if (epg.getEnd_time() != -1 && epg.getEnd_time() < System.currentTimeMillis()) past.add(epg);
                }
                return past;
            }

            @Override
            public void onPostExecute(List<EPGModel> past) {
                List<String> titles = new ArrayList<>();
                for (EPGModel epg : past) titles.add(epg.getProgramme_title());
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
                // Clicks index into past, which lines up with titles because both are in the same
                // order.
                list.setOnItemClickListener((parent, view, position, id) -> {
                    EPGModel epg = past.get(position);
                    // The start is formatted in the server's timezone, and the duration is whole
                    // minutes rounded down. A programme from 20:00 to 20:45 gives 2,700,000 ms /
                    // 60,000 = 45.
                    String url = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username="
                            + connectionInfo.getUsername() + "&password=" + connectionInfo.getPassword()
                            + "&stream=" + channel.getStream_id()
                            + "&start=" + UtilMethods.formatTime(epg.getStart_time(), timezone)
                            + "&duration=" + (epg.getEnd_time() - epg.getStart_time()) / (60 * 1000);
                    // Plays in the player chosen for catch-up, with the built URL and true as the
                    // last argument, unlike the live clicks below.
                    PlayerLauncher.launchPlayer(context, connectionInfo, channel,
                            MyApplication.getInstance().getPrefManager().getCatchupPlayer(), url, true);
                });
                // The list appears only after the data is bound.
                list.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position) {
        // The played item is recorded on the adapter before the player starts.
        adapter.currentPlayingChannel = adapter.channelList.get(position);
        // Uses the external player package saved in preferences and passes no URL.
        PlayerLauncher.launchPlayer(requireActivity(), connectionInfo, channel,
                MyApplication.getInstance().getPrefManager().getExternalPlayerPackage(), null, false);
    }

    @Override
    public void onPlayerChosen(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position, String player,
                             boolean external) {
        // The player picked by the user is used instead of the saved preference.
        PlayerLauncher.launchPlayer(requireActivity(), connectionInfo, channel, player, null, false);
    }

    /** A favourite changed: the row is bound again. */
    @Override
    public void onFavouriteChanged(int position) {
        // Re-binds only that row, so its favourite mark is redrawn.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onFavouriteRemoved(int position) {
    }

    @Override
    public void onRemovedFromRecent(int position) {
    }
}
