/*
 * Shows the 24/7 channel list inside LiveTVActivity247 and plays a channel when it is picked.
 * onCreateView takes the activity's connection and lets LiveFullScreenFragment.createChannelList
 * build the list. That method calls back with the loaded items, and this fragment then creates its
 * ClassicChannelAdapter and registers itself as the listener. showCatchup reads that adapter, so
 * it needs the list loaded first. It unwraps a channel-with-guide item to its plain channel before
 * passing it to the shared catch-up list.
 */
package com.ixsalin.iptv.android.fragments.cat247;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.media.fouru.player.R;

import io.nn.lpop.ClassicChannelAdapter;
import io.nn.lpop.PlayerLauncher;

/** The channel list of LiveTVActivity247; a click plays the channel in the chosen live player. */
public class LiveFullScreenFragment247 extends Fragment implements ClassicChannelAdapter.ChannelActionListener {

    /**
     * Copied from the activity in onCreateView; every player launch here uses it.
     */
    private ConnectionInfoModel connectionInfo;

    /**
     * Assigned in createChannelList's callback and null until the items are loaded.
     */
    private ClassicChannelAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LiveTVActivity247 activity = (LiveTVActivity247) requireActivity();
        connectionInfo = activity.connectionInfo;
        return LiveFullScreenFragment.createChannelList(inflater, container, activity, connectionInfo, true,
                items -> adapter = new ClassicChannelAdapter(activity, items, null, true, this, connectionInfo));
    }

    /** Lists the past programmes of the selected (focused, else the first) channel. */
    public void showCatchup() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_channels);
        // getFocusedChild returns the direct child row that holds focus, or null when none does.
        // For example, a focused row at adapter position 3 selects items.get(3), and no focus
        // selects items.get(0).
        View row = recyclerView.getFocusedChild();
        BaseModel item = adapter.items.get(row == null ? 0 : recyclerView.getChildAdapterPosition(row));
        // isEpgModel chooses the cast. A LiveChannel247WithEpgModel is unwrapped with
        // getLiveTVModel, and any other item is cast straight to ChannelModel.
        LiveFullScreenFragment.showCatchup(requireView().findViewById(R.id.list_catchup), connectionInfo,
                LiveTVActivity247.isEpgModel(item)
                        ? ((LiveChannel247WithEpgModel) item).getLiveTVModel() : (ChannelModel) item);
    }

    @Override
    public void onChannelClick(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position) {
        // The adapter's current channel is taken from its own list at the clicked position before
        // playback starts.
        adapter.currentChannel = adapter.items.get(position);
        // A plain click always uses the external player package stored in the preferences.
        PlayerLauncher.launchPlayer(requireActivity(), connectionInfo, channel,
                MyApplication.getInstance().getPrefManager().getExternalPlayerPackage(), null, false);
    }

    @Override
    public void onPlayerChosen(RecyclerView.ViewHolder holder, LiveChannelModel247 channel, int position, String player,
                        boolean external) {
        // The player the user chose is passed through unchanged, and the external flag is not
        // read.
        PlayerLauncher.launchPlayer(requireActivity(), connectionInfo, channel, player, null, false);
    }

    /** A favourite or the channel type changed: the row is bound again. */
    @Override
    public void onFavouriteChanged(int position) {
        adapter.notifyItemChanged(position);
    }
}
