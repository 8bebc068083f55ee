/*
 * Binds live TV channels to RecyclerView rows and handles the per-channel actions reachable from a
 * row: tap to play, long-press menu, focus tracking, favourite and archive toggles, recording,
 * catch-up playback and removal from recent history. onBindViewHolder fills a ChannelViewHolder,
 * then starts BackgroundTask jobs that read AppDatabase off the main thread and update that same
 * holder when they finish. The long-press path loads external players, builds a PopupWindow menu
 * and matches the tapped label back to an action, handing playback choices to the
 * ChannelActionListener supplied by the hosting screen. Favourite and default-play changes are
 * also posted to a cloud endpoint through two ApiCallback fields that read the shared
 * currentChannel and favouriteRequestAdd fields, so those must be set before each request is
 * built.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;
import androidx.documentfile.provider.DocumentFile;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveFullScreenFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the channel list rows. Each list item is either a LiveChannelWithEpgModel wrapper or
 * a plain LiveChannelModel, and LiveTVActivity.isEpgModel tells them apart. Every path that
 * needs channel fields unwraps the wrapper first.
 */
public class ClassicChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ClassicChannelAdapter";
    public final int viewTypeOne = 1;
    public final int viewTypeTwo = 2;
    /**
     * Static, so every adapter instance shares it: opening a long-press menu in any adapter first
     * closes whichever menu is showing, and dismissPopup closes it no matter which adapter opened
     * it.
     */
    public static PopupWindow popupWindow;
    public LayoutInflater layoutInflater;
    public Context context;
    public List<BaseModel> channelList;
    public ChannelActionListener listener;
    public BaseModel currentPlayingChannel;
    public boolean fromClassic;
    /**
     * Copied into a new list in the constructor, so it does not follow later changes to the stored
     * recording set; the catch-up icon in onBindViewHolder is matched against this copy.
     */
    public List<String> recordingNames;
    /**
     * Row view currently marked selected. The click handler clears its selected state before
     * marking the tapped row, so after taps only one row shows as selected.
     */
    public View selectedView;
    /**
     * Changed only when a row gains focus, not on click or bind, and starts at 0;
     * getSelectedPosition returns it.
     */
    public int selectedPosition;
    /**
     * Direction of the next favourite request: favouriteCallback sends reqtype add when true and
     * del when false. sendFavouriteToServer sets it, and the onSuccess and onError of both
     * callbacks reset it to false.
     */
    public boolean favouriteRequestAdd = false;
    //cloud favourite
    public LiveChannelModel currentChannel;
    /**
     * Both cloud requests read this connection. sendFavouriteToServer and sendDefaultPlayToServer
     * do nothing while it is null.
     */
    public ConnectionInfoModel connectionInfo;
    /**
     * Read once when the adapter is created. The cloud requests and the parent-profile check in
     * the catch-up paths use this copy, while showLongPressPopup reads
     * MyApplication.getRemoteConfig() again on each long press.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Handed to ApiTask by sendFavouriteToServer. It holds no state of its own and reads
     * currentChannel, connectionInfo and favouriteRequestAdd from the adapter when the request is
     * built, so those fields must hold the intended values at that moment.
     */
    public ApiCallback favouriteCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            favouriteRequestAdd = false;
        }

        // Builds a POST whose stream_id is the channel's stream id prefixed with favorite_, so
        // stream id 1234 is sent as favorite_1234, with fav true and reqtype taken from
        // favouriteRequestAdd. The account fields come from connectionInfo, which must be
        // non-null; sendFavouriteToServer checks that before starting the task.
        @SuppressLint("StaticFieldLeak")
        @Override
        public ApiRequest buildRequest() {
            //send to server
            return new ApiClient.ApiRequestBuilder()
                    .setMethod(ApiClient.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "favorite")
                    .addParam("fav", "true")
                    .addParam("history", "false")
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "favorite_" + currentChannel.getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", (favouriteRequestAdd ? "add" : "del"))
                    .build();
        }

        @Override
        public void onError(String s, int errorCode) {
            Log.e(TAG, "onError: called");
            favouriteRequestAdd = false;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };
    /**
     * Same request shape as favouriteCallback, but with type defaultplay, fav false, a
     * defaultplay_ prefix on the stream id and reqtype always add. Its onSuccess and onError also
     * reset favouriteRequestAdd, the flag the favourite request reads.
     */
    public ApiCallback defaultPlayCallback = new ApiCallback() {
        @Override
        public void onSuccess() {
            Log.e(TAG, "onSuccess: called");
            favouriteRequestAdd = false;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public ApiRequest buildRequest() {
            //send to server
            return new ApiClient.ApiRequestBuilder()
                    .setMethod(ApiClient.POST)
                    .addParam("fbname", remoteConfig.getAbout_name())
                    .addParam("friendlyname", connectionInfo.getFriendly_name())
                    .addParam("url", connectionInfo.getDomain_url())
                    .addParam("user", connectionInfo.getUsername())
                    .addParam("pass", connectionInfo.getPassword())
                    .addParam("type", "defaultplay")
                    .addParam("fav", "false")
                    .addParam("history", "false")
                    .addParam("stream_type", currentChannel.getStream_type())
                    .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                    .addParam("stream_id", "defaultplay_" + currentChannel.getStream_id())
                    .addParam("series_id", "")
                    .addParam("operation", "")
                    .addParam("id", "")
                    .addParam("reqtype", "add")
                    .build();
        }

        @Override
        public void onError(String s, int errorCode) {
            Log.e(TAG, "onError: called");
            favouriteRequestAdd = false;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(String response) {

        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {

        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

    };

    /**
     * Leaves context, channelList, layoutInflater and recordingNames null; binding, counting and
     * every action below need them to be assigned first.
     */
    public ClassicChannelAdapter2() {
    }

    //constructor for classic
    public ClassicChannelAdapter2(Context mContext, List<BaseModel> mList, BaseModel selectedChannel, boolean mFromClassic, ChannelActionListener lis, ConnectionInfoModel connectionInfo) {
        // Keeps the caller's list by reference, so updateItem and updateArchive write into that
        // list. selectedChannel becomes the playing channel, whose row is bound as selected.
        Log.e(TAG, "ClassicChannelAdapter: called:" + mContext.getClass());
        context = mContext;
        channelList = mList;
        listener = lis;
        fromClassic = mFromClassic;
        currentPlayingChannel = selectedChannel;
        layoutInflater = LayoutInflater.from(mContext);
        Set<String> mRecording = MyApplication.getInstance().getPrefManager().getRecordingSet();
        recordingNames = new ArrayList<>(mRecording);
        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfo;
    }

    // Tries to create and delete a probe file in the configured external folder
    public static boolean isExternalStorageWritable(Context context) {
        // Returns true only after a probe document named aaa is created in the saved tree URI. No
        // saved URI, a tree that cannot be opened, a null createFile result or any exception gives
        // false. A created probe gives true unless looking it up again or deleting it throws. A
        // probe that findFile cannot locate is left in place and the result stays true.
        boolean result = false;
        String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
        Log.e(TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);
        if (external_url != null) {
            Log.e(TAG, "checkExternalStoragewritebleornot: external_url is not null");
            DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(external_url));
            UtilMethods.logDebug("app1234_document", String.valueOf(document));
            UtilMethods.logDebug("app1234_external_url", String.valueOf(external_url));
            if (document != null) {
                try {
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {
                        Log.e(TAG, "onRequestPermissionsResult: file created");
                        result = true;
                        try {
                            Log.e(TAG, "delete: 2");
                            // The lookup uses the name the provider returned for the probe, not
                            // the requested name aaa, because a document provider may alter the
                            // display name it stores.
                            DocumentFile storageDocument = document.findFile(probeFile.getName());
                            Log.e(TAG, "delete: 3");
                            if (storageDocument != null && storageDocument.exists()) {
                                storageDocument.delete();
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "delete: 4 catch:" + ex.getMessage());
                            result = false;
                        }
                    } else {
                        result = false;
                        Log.e(TAG, "onRequestPermissionsResult: file not created");
                        Log.e(TAG, "backgroundTask: apkfile is null");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onRequestPermissionsResult: catch:" + e.getMessage());
                    UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Focus loss is ignored, so selectedPosition keeps the last focused row. On focus gain a
     * ChannelFocusEvent with the position and the unwrapped channel is posted on the default
     * EventBus.
     */
    private void onChannelFocusChanged(int position, LiveChannelModel liveChannelModel, View view, boolean hasFocus) {
        if (hasFocus) {
            selectedPosition = position;
            EventBus.getDefault().post(new ChannelFocusEvent(position, liveChannelModel));
        }
    }

    /**
     * Inflates the classic row layout when fromClassic is set. The viewType argument, which equals
     * the position (see getItemViewType), is not consulted.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        if (fromClassic) {
            view = layoutInflater.inflate(R.layout.cardview_channel_classic, parent, false);
        } else {
            view = null;
        }

        return new ChannelViewHolder(view);

    }

    /**
     * Recording needs the RECORDING_PLUGIN_PACKAGE app. Without it, the settings screen opens with
     * the plugin request extras (req_tag 12, reqfor Recording Plugin). With it, the plugin's share
     * chooser is launched through addShareIntents before the url is checked, so the chooser opens
     * even when url is null. After that a null url only shows a toast.
     */
    public static void startRecording(LiveChannelModel channel, String recordingName, String url, ConnectionInfoModel connectionInfoModel, Context context) {
        if (PlayerLauncher.isPackageInstalled(context, CastManager.RECORDING_PLUGIN_PACKAGE)) {
            addShareIntents(context);
            if (url != null) {
                // A storage path without emulated counts as external. When the saved tree then
                // fails the write probe, the stored path is reset to the external storage root
                // plus a slash plus the defaultrecordpath string before the dialog opens. All
                // three branches show the same dialog; only a failed probe changes the stored
                // path.
                if (!MyApplication.getInstance().getPrefManager().getStoragePath().contains("emulated")) {
                    if (!isExternalStorageWritable(context)) {
                        MyApplication.getInstance().getPrefManager().setStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecordingDialog(context, channel, recordingName, url, connectionInfoModel);
                    } else {
                        CustomDialogs.showStartRecordingDialog(context, channel, recordingName, url, connectionInfoModel);
                    }
                } else {
                    CustomDialogs.showStartRecordingDialog(context, channel, recordingName, url, connectionInfoModel);
                }


            } else {
                Toast.makeText(context, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(context, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            context.startActivity(intent);
        }
    }

    // Offers the recording plugin's share targets, passing the current record path
    public static void addShareIntents(Context mContext) {
        // Queries every activity that accepts ACTION_SEND with any MIME type and keeps those whose
        // package name contains RECORDING_PLUGIN_PACKAGE. For each one it builds an explicit
        // intent carrying the OTG flag, this app's package name and the current storage path, so
        // the plugin learns where to write.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resInfos = null;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        resInfos = packageManager.queryIntentActivities(share, 0);
        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo info = resInfos.get(i);
            String packageName = info.activityInfo.packageName;
            Log.e("Package Name", packageName);
            if (packageName.contains(CastManager.RECORDING_PLUGIN_PACKAGE)) {
                Intent targetedShare = new Intent();
                targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                targetedShare.setAction(Intent.ACTION_SEND);
                targetedShare.setType("*/*");
                targetedShare.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                targetedShare.putExtra("pkgname", mContext.getPackageName());
                targetedShare.putExtra("path", MyApplication.getInstance().getPrefManager().getStoragePath());
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        if (targetedShareIntents.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            // The first matching intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS. With three matches, one is removed as the main target and two
            // are passed as initial intents. With none, only a line is printed and nothing is
            // started.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            mContext.startActivity(chooserIntent);
        }
    }

    /**
     * Same flow as startRecording for a LiveChannelModel247, ending in showStartRecording247Dialog
     * instead; a change to the plugin check or the storage rule has to be made in both methods.
     */
    public static void startRecording247(LiveChannelModel247 channel, String recordingName, String url, ConnectionInfoModel connectionInfoModel, Context context) {
        if (PlayerLauncher.isPackageInstalled(context, CastManager.RECORDING_PLUGIN_PACKAGE)) {
            addShareIntents(context);
            if (url != null) {
                if (!MyApplication.getInstance().getPrefManager().getStoragePath().contains("emulated")) {
                    if (!isExternalStorageWritable(context)) {
                        MyApplication.getInstance().getPrefManager().setStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecording247Dialog(context, channel, recordingName, url, connectionInfoModel);
                    } else {
                        CustomDialogs.showStartRecording247Dialog(context, channel, recordingName, url, connectionInfoModel);
                    }
                } else {
                    CustomDialogs.showStartRecording247Dialog(context, channel, recordingName, url, connectionInfoModel);
                }
            } else {
                Toast.makeText(context, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(context, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is read at the holder's absolute adapter position rather than the position
        // argument, and nothing is bound when the list is null, empty or shorter than that
        // position. The click, long-press and focus listeners capture this bind-time value, so
        // after an insert or removal without a rebind they report the old position.
        int finalPosition = holder.getAbsoluteAdapterPosition();
        LiveChannelWithEpgModel liveChannelWithEpgModel = null;
        LiveChannelModel liveChannelModel;

        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder holder1 = (ChannelViewHolder) holder;
            if (channelList != null && !channelList.isEmpty() && channelList.size() > finalPosition) {
                // isEpgModel decides the cast. The wrapper is kept for the EPG line and for click
                // selection, while liveChannelModel ends up holding the plain channel in both
                // branches.
                if (LiveTVActivity.isEpgModel(channelList.get(finalPosition))) {
                    liveChannelWithEpgModel = (LiveChannelWithEpgModel) channelList.get(finalPosition);
                    liveChannelModel = liveChannelWithEpgModel.getLiveTVModel();
                } else {
                    liveChannelModel = (LiveChannelModel) channelList.get(finalPosition);
                }

                LiveChannelModel finalLiveChannelModel = liveChannelModel;
                // liveChannelWithEpgModel is assigned twice, so it is not effectively final; the
                // lambdas and the anonymous listener below can only capture this copy.
                LiveChannelWithEpgModel finalLiveChannelWithEpgModel = liveChannelWithEpgModel;
                holder1.channelName.setText(finalLiveChannelModel.getName());
                ChannelViewHolder.getChannelNumber(holder1).setText(String.valueOf(finalLiveChannelModel.getNum()));
                //check if it is recording or not
                new Handler(Looper.getMainLooper()).postDelayed(() -> refreshRecordingIcon(finalLiveChannelModel, holder1), 300);

                UtilMethods.logDebug("stream_icon123", String.valueOf(finalLiveChannelModel.getStream_icon()));

                // A logo is requested only when stream_icon contains http; otherwise Glide is not
                // called. The placeholder and error drawable are the same TV icon, so a slow load
                // and a failed load look the same.
                if (finalLiveChannelModel.getStream_icon() != null && finalLiveChannelModel.getStream_icon().contains("http")) {
                    UtilMethods.logDebug("stream_icon123", String.valueOf(finalLiveChannelModel.getStream_icon()));
                    RequestOptions imageOptions = new RequestOptions();
                    imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
                    imageOptions.error(R.drawable.ic_smart_tv_svg);
                    Log.e(TAG, "onBindViewHolder: mContext instance:" + context.getClass());

                    Glide.with(context).load(finalLiveChannelModel.getStream_icon()).apply(imageOptions).into(ChannelViewHolder.getChannelLogo(holder1));
                }
                // Matching is a substring test of the channel name inside each recording name, so
                // a channel named "News" matches any recording whose name contains "News". With no
                // match, the icon is hidden.
                ChannelViewHolder.getCatchUpIcon(holder1).setVisibility(View.GONE);
                if (recordingNames.size() > 0) {
                    for (int i = 0; i < recordingNames.size(); i++) {
                        if (recordingNames.get(i).contains(finalLiveChannelModel.getName())) {
                            ChannelViewHolder.getCatchUpIcon(holder1).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    ChannelViewHolder.getCatchUpIcon(holder1).setVisibility(View.GONE);
                }
                //set favourite icon
                if (finalLiveChannelModel.isFavourite()) {
                    ChannelViewHolder.getFavouriteIcon(holder1).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getFavouriteIcon(holder1).setVisibility(View.GONE);
                }
                //set archive icon
                if (finalLiveChannelModel.isChannelarchive()) {
                    ChannelViewHolder.getArchiveIcon(holder1).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getArchiveIcon(holder1).setVisibility(View.GONE);
                }
                //Lock channel
                if (finalLiveChannelModel.isParental_control()) {
                    ChannelViewHolder.getLockIcon(holder1).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getLockIcon(holder1).setVisibility(View.GONE);
                }

                // Only wrapped items carry an EPG list. Plain channels hide both the EPG detail
                // block and the programme text.
                if (finalLiveChannelWithEpgModel != null) {
                    showCurrentEpg(finalLiveChannelWithEpgModel, holder1);
                } else {
                    ChannelViewHolder.getEpgDetail(holder1).setVisibility(View.GONE);
                    ChannelViewHolder.getEpgProgramme(holder1).setVisibility(View.GONE);
                }
                // The playing channel is unwrapped the same way as the row and matched by channel
                // number. Two channels with the same num both bind as selected, and selectedView
                // ends on the last of them bound.
                if ((currentPlayingChannel != null) && (LiveTVActivity.isEpgModel(currentPlayingChannel) ? ((LiveChannelWithEpgModel) currentPlayingChannel).getLiveTVModel() : (LiveChannelModel) currentPlayingChannel).getNum() == finalLiveChannelModel.getNum()) {
                    holder1.itemView.setSelected(true);
                    selectedView = holder1.itemView;
                } else {
                    holder1.itemView.setSelected(false);
                }
                // If the host is a LiveTVActivity with the multiscreen overlay showing, a tap only
                // closes the overlay. Otherwise it moves the selected state from selectedView to
                // this row and reports the tap to the listener with the unwrapped channel and the
                // bind-time position.
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (context instanceof LiveTVActivity) {
                            if (((LiveTVActivity) context).isMultiscreenVisible()) {
                                ((LiveTVActivity) context).hideMultiscreen();
                                return;
                            }
                        }
                        if (selectedView != null)
                            selectedView.setSelected(false);
                        selectedView = holder1.itemView;
                        // currentPlayingChannel is replaced only when it is already non-null,
                        // storing the wrapper when the row has one, so later binds compare against
                        // the tapped channel. An adapter created with a null selected channel
                        // keeps null here, and only selectedView marks the tapped row.
                        if (currentPlayingChannel != null) {
                            //set selectedChannel data
                            if (finalLiveChannelWithEpgModel != null) {
                                currentPlayingChannel = finalLiveChannelWithEpgModel;
                            } else {
                                currentPlayingChannel = finalLiveChannelModel;
                            }
                        }
                        selectedView.setSelected(true);
                        if (listener != null) {
                            listener.onItemClicked(holder, finalLiveChannelModel, finalPosition);
                        }
                    }
                });
                // onItemLongClick returns true, which consumes the long press, so no click is
                // delivered after it.
                holder1.itemView.setOnLongClickListener(view -> ClassicChannelAdapter2.this.onItemLongClick(holder1, finalLiveChannelModel, finalPosition, view));
                holder1.itemView.setOnFocusChangeListener((view, isFocussed) -> ClassicChannelAdapter2.this.onChannelFocusChanged(finalPosition, finalLiveChannelModel, view, isFocussed));
            }
        }
    }

    /**
     * Called 300 ms after binding through the main looper. It only starts the database check, so
     * the recording icon appears after the rest of the row.
     */
    private void refreshRecordingIcon(LiveChannelModel liveChannelModel, ChannelViewHolder holder1) {
        showRecordingIcon(liveChannelModel, holder1);
    }

    /**
     * Used by the default-channel menu entry. It deletes the channel's recent-stream row in the
     * background and, without waiting for that, sends the default-play request through
     * sendDefaultPlayToServer, so the two finish in no fixed order.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final LiveChannelModel channelModel) {


        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase
                        .getInstance(context)
                        .removeRecentStream(channelModel.getConnection_id(), channelModel.getStream_id());

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
        sendDefaultPlayToServer(channelModel);
    }

    /**
     * Decides how cloud time shift plays. With the MX_PLUGIN_PACKAGE app installed it plays
     * through that package. Without it, a full-screen warning is shown once: cancel records the
     * alert as shown and plays with the preferred catch-up player, while OK records it and opens
     * the plugin request screen. After that, later calls skip the dialog and play directly. A null
     * connectionInfoModel skips playback on every path.
     */
    public final void showExternalPluginWarning(final ConnectionInfoModel connectionInfoModel, final BaseModel channelItem) {
        if (!PlayerLauncher.isPackageInstalled(context, CastManager.MX_PLUGIN_PACKAGE)) {
            Log.e(TAG, "AlertUserToInstallMXplugin: if");
            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView textInstruction = dialog.findViewById(R.id.text_instruction);
            TextView buttonSubmit = dialog.findViewById(R.id.btn_ok);
            TextView buttonCancel = dialog.findViewById(R.id.btn_cancel);
            textInstruction.setText(context.getResources().getString(R.string.external_plugin_warning));
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
                    dialog.dismiss();
                    //start timeshift here
                    if (connectionInfoModel != null)
                        playCatchupMedia(connectionInfoModel, channelItem);
                }
            });
            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
                    dialog.dismiss();
                    openMXPlugin(connectionInfoModel);
                }
            });
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isMxPluginAlertShown()) {
                dialog.show();
            } else {

                if (connectionInfoModel != null)
                    playCatchupMedia(connectionInfoModel, channelItem);
            }
        } else {
            Log.e(TAG, "AlertUserToInstallMXplugin: else");
            if (connectionInfoModel != null)
                playCatchupMediaWithPlayer(connectionInfoModel, channelItem, CastManager.MX_PLUGIN_PACKAGE);
        }
    }

    /**
     * Same settings request as the plugin path of startRecording, differing only in the reqfor
     * extra.
     */
    public final void openMXPlugin(ConnectionInfoModel connectionInfoModel) {
        Intent intent = new Intent(context, SettingsFragmentActivity.class);
        intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
        intent.putExtra("req_tag", 12);
        intent.putExtra("connectionInfoModel", connectionInfoModel);
        intent.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(intent);
    }

    /**
     * Plays the chosen programme from its start as a time-shift stream. doInBackground loads the
     * account record and the channel's EPG; onPostExecute picks the programme and builds the URL
     * on the main thread. A missing account record, channel or EPG list ends the call with only a
     * log line.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupMedia(final ConnectionInfoModel connectionInfoModel, final BaseModel channelItem) {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel xstreamUserInfoModel;
            public LiveChannelWithEpgModel catchupModel = null;
            public String url = null;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (catchupModel != null && xstreamUserInfoModel != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel liveTVModel = catchupModel.getLiveTVModel();
                    if (catchupModel.getEpg_list() != null && catchupModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        boolean epgFound = false;
                        // Programmes are scanned in list order and the first whose end time is
                        // later than now is used, whether it is on air or still to come; epgFound
                        // stops later matches from building further URLs.
                        for (int i = 0; i < catchupModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = catchupModel.getEpg_list().get(i);
                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                if (!epgFound) {
                                    epgFound = true;
                                    long startTime = epgModel.getStart_time();
                                    long stopTime = epgModel.getEnd_time();
                                    // A value of -1 marks an unknown time and skips playback. The
                                    // duration is cut to whole minutes: a programme from 20:00 to
                                    // 20:45 gives 2,700,000 ms and 45 minutes, 90 seconds gives 1,
                                    // and under a minute gives 0.
                                    if (startTime != -1 && stopTime != -1) {
                                        long durationMillis = stopTime - startTime;
                                        long durationMinutes = durationMillis / (60 * 1000);
                                        // The start time is formatted with the timezone stored in
                                        // the account record, which is why that record must be
                                        // loaded before anything can play.
                                        String start_time = (UtilMethods.formatTime(startTime, xstreamUserInfoModel.getTimezone()));
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTime));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(durationMinutes));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(start_time));
                                        String playerType = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + playerType);
                                            // The URL carries the connection's domain and
                                            // credentials, the stream id, the formatted start and
                                            // the duration in minutes as query parameters of
                                            // streaming/timeshift.php.
                                            url = connectionInfoModel.getDomain_url() +
                                                    "/streaming/timeshift.php?username=" + connectionInfoModel.getUsername() +
                                                    "&password=" + connectionInfoModel.getPassword() +
                                                    "&stream=" + liveTVModel.getStream_id() +
                                                    "&start=" + start_time +
                                                    "&duration=" + durationMinutes;
                                            // The default, system and always-ask labels open
                                            // VideoPlayerActivity with a PlayerModel, and the
                                            // connection travels as Gson JSON under
                                            // connectionInfoModel1 inside the bundledata bundle.
                                            // Any other preference value is taken as an external
                                            // player package name and passed to
                                            // playOnExternalPlayer.
                                            if (playerType.equals(AppConstants.DEFAULT_PLAYER_LABEL) || playerType.equals(AppConstants.PLAYER_SYSTEM) || playerType.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                                                UtilMethods.logDebug("catchplay12_url", String.valueOf(url));
                                                PlayerModel playerModel = new PlayerModel();
                                                playerModel.setMedia_name(liveTVModel.getName());
                                                playerModel.setMedia_url(url);
                                                playerModel.setPlayer(playerType);
                                                playerModel.setUser_agent(liveTVModel.getUser_agent());
                                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                                intent.putExtra("player_model", playerModel);
                                                intent.putExtra("whatfrom", "catchup");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("connectionInfoModel1", new Gson().toJson(connectionInfoModel));
                                                intent.putExtra("bundledata", bundle);
                                                intent.putExtra("Stream_ids", liveTVModel.getStream_id());
                                                context.startActivity(intent);
                                            } else {
                                                Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                                playOnExternalPlayer(url, playerType);
                                            }
                                        } else {
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                                        }
                                    } else {
                                        Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                                    }
                                } else {
                                    Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                                }
                            } else {
                                Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                            }
                        }
                    } else {
                        Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                // When the remote config says a parent profile is in use, the account record is
                // looked up by the parent profile id instead of the connection uid.
                if (PlayerLauncher.usesParentProfile(remoteConfig)) {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                } else {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());

                }

                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (channelItem != null) {

                    // A plain channel gets a new wrapper holding that channel and all EPG rows for
                    // its EPG channel id, where -1 and -1 are passed as the range bounds. An
                    // existing wrapper is used as it is.
                    if (!LiveTVActivity.isEpgModel(channelItem)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) channelItem;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        catchupModel = new LiveChannelWithEpgModel();
                        catchupModel.setLiveTVModel(liveTVModel);
                        catchupModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        catchupModel = (LiveChannelWithEpgModel) channelItem;
                    }
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Loads the external player list off the main thread and builds the popup in onPostExecute, so
     * the menu appears only after the query returns.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showLongPressMenu(final View itemView, final ChannelViewHolder holder, final LiveChannelModel
            liveChannelModel, final BaseModel channelItem, final int
                                           position) {
        new BackgroundTask<Void, Void>() {
            public List<ExternalPlayerModel> externalPlayerList;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showLongPressPopup(itemView, externalPlayerList, holder, channelItem, liveChannelModel, position);
            }

            @Override
            public Void doInBackground(Void... voids) {
                externalPlayerList = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }

        }.execute();

    }

    /**
     * Looks up the raw list item by the bind-time position and returns true so the long press is
     * consumed.
     */
    private boolean onItemLongClick(ChannelViewHolder holder, LiveChannelModel
            liveChannelModel, int position, View itemView) {
        // channelItem is the raw list item, which may be the EPG wrapper, while liveChannelModel is
        // already unwrapped. Catch-up and archive need the wrapper.
        showLongPressMenu(itemView, holder, liveChannelModel, channelList.get(position), position);
        return true;
    }

    /**
     * Builds the menu labels in a fixed order: recording, archive toggle, favourite toggle, cloud
     * time shift, cloud catch-up, default channel, remove from recent, cast, external players,
     * report and close. A tap is resolved by comparing the tapped label with the same strings, so
     * any label added here needs a matching branch in the click handler below.
     */
    public final void showLongPressPopup(View anchorView, final List<ExternalPlayerModel> externalList, final ChannelViewHolder
            holder, final BaseModel channelItem, final LiveChannelModel
                                            channel, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The last argument makes the popup focusable, so it takes key focus; its width comes from
        // the popup_dialog_width dimension and its height wraps the list.
        popupWindow = new PopupWindow(
                popupView,
                (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        final List<String> menuItems = new ArrayList<>();

        //add recording menu if enabled
        if (remoteConfigModel != null && remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true")) {
            // Recording is offered when the remote config's recording value is true in any letter
            // case.
            menuItems.add(context.getString(R.string.dialog_start_recording));
        }
        if (channel != null) {
            // The archive and favourite entries name the opposite of the current flag, so one tap
            // toggles it.
            if (!channel.isChannelarchive()) {
                menuItems.add(context.getString(R.string.str_addarchive));
            } else {
                menuItems.add(context.getString(R.string.str_removearchive));
            }
            if (channel.isFavourite()) {
                menuItems.add(context.getString(R.string.str_remove_from_favourite));
            } else {
                menuItems.add(context.getString(R.string.str_add_to_favourite));
            }
        }
        // Cloud time shift and cloud catch-up need a LiveTVActivity host, which is checked both
        // here and again when the entry is tapped.
        if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift()) {
            if (context instanceof LiveTVActivity) {
                menuItems.add(context.getString(R.string.str_cloud_time_shift));
            }

        }
        if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup()) {
            if (context instanceof LiveTVActivity) {
                menuItems.add(context.getString(R.string.str_cloud_catchup));
            }
        }
        //set as default channel
        if (remoteConfigModel != null && remoteConfigModel.isDefault_play() && (remoteConfigModel.getTheme_default_layout().equals("L4") || remoteConfigModel.getTheme_default_layout().equals("L5") || remoteConfigModel.getTheme_default_layout().equals("L6"))) {
            menuItems.add(context.getString(R.string.str_default_channel));
        }
        // Remove from recent appears only in the universal history screen.
        if (context instanceof UniversalSearchHistoryLiveActivity && ((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
            menuItems.add(context.getString(R.string.longpressed_popup_remove_from_recent));
        }
        // Cast appears while CastManager holds a session.
        if (CastManager.castSession != null) {
            menuItems.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }
        if (externalList != null) {
            // Each stored external player except the one saved as the preferred external player is
            // listed by its package name; the click handler recognises these entries by the dot in
            // the name.
            String externalPlayerName = MyApplication.getInstance().getPrefManager().getExternalPlayerPackage();
            for (int i = 0; i < externalList.size(); i++) {
                ExternalPlayerModel externalPlayerModel = externalList.get(i);
                if (!externalPlayerName.equals(externalPlayerModel.getPlayer_package_name())) {
                    menuItems.add(externalPlayerModel.getPlayer_package_name());
                }
            }
        }
        //show report
        if (UtilMethods.isReportingEnabled(remoteConfigModel) && (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream"))) {
            menuItems.add(context.getString(R.string.channel_reporting));
        }
        // Close is always added, and always last.
        menuItems.add(context.getString(R.string.popup_close));
        PopupListAdapter adapter = new PopupListAdapter(context, menuItems, (holder1, position1) -> {
            String menuItem = menuItems.get(position1);
            ConnectionInfoModel connectionInfoModel = null;
            String streamUrl = null;
            // A stream id containing http is already a URL and is used as it is, leaving
            // connectionInfoModel null. Otherwise the connection comes from a LiveTVActivity or
            // UniversalSearchHistoryLiveActivity host and buildStreamUrl makes an m3u8 URL.
            // Recording and cast require that connection, so for a direct-URL channel they do
            // nothing, and reporting shows the unknown-error toast.
            if (channel.getStream_id().contains("http")) {
                streamUrl = channel.getStream_id();
            } else {
                if (context instanceof LiveTVActivity) {
                    connectionInfoModel = ((LiveTVActivity) context).connectionInfo;
                } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                    connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                }
                if (connectionInfoModel != null) {
                    streamUrl = PlayerLauncher.buildStreamUrl(context, connectionInfoModel, "live", channel.getStream_id(), "m3u8", channel.getLinkTS(), channel.getLinkM3u8());
                }
            }
            if (!menuItem.equals(context.getString(R.string.longpressed_popup_play))) {
                if (menuItem.equals(context.getString(R.string.dialog_start_recording))) {
                    if (streamUrl != null && connectionInfoModel != null)
                        startRecording(channel, channel.getName(), streamUrl, connectionInfoModel, context);
                } else if (menuItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                    updateFavourite("remove", channel, holder, position);
                } else if (menuItem.equals(context.getString(R.string.str_add_to_favourite))) {
                    updateFavourite("add", channel, holder, position);
                } else if (menuItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || menuItem.contains(".") || menuItem.equals(AppConstants.PLAYER_SYSTEM) || menuItem.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                    Log.e(TAG, "onClick: clickText:" + menuItem);
                    if (listener != null) {
                        if (menuItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || menuItem.equals(AppConstants.PLAYER_SYSTEM) || menuItem.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                            listener.onPlayerChosen(holder, channel, position, menuItem, false);
                        } else {
                            listener.onPlayerChosen(holder, channel, position, menuItem, true);
                        }
                    }
                } else if (menuItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                    if (streamUrl != null && connectionInfoModel != null)
                        PlayerLauncher.castToDevice(context, connectionInfoModel, channel);
                } else if (menuItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                    deleteFromHistory(channel, position);
                } else if (menuItem.equals(context.getString(R.string.str_cloud_time_shift))) {
                    // channelItem is passed in its raw form, so an item that is already an EPG
                    // wrapper is reused instead of reloading its EPG.
                    if (context instanceof LiveTVActivity) {
                        showExternalPluginWarning(connectionInfoModel, channelItem);
                    }
                } else if (menuItem.equals(context.getString(R.string.str_cloud_catchup))) {
                    if (context instanceof LiveTVActivity) {
                        // The static isCatchupRequested flag is set before switching to tab 1, so
                        // the tab can tell it was opened from this menu.
                        LiveTVActivity.isCatchupRequested = true;
                        ((LiveTVActivity) context).showCatchupList(1);
                    }
                } else if (menuItem.equals(context.getString(R.string.str_default_channel))) {
                    // The default-channel entry deletes the recent row and sends the default-play
                    // request.
                    removeFromRecent(channel);
                } else if (menuItem.equals(context.getString(R.string.str_addarchive))) {
                    //archive channel
                    updateArchive("add", channel, holder, position, channelItem);
                } else if (menuItem.equals(context.getString(R.string.str_removearchive))) {
                    //un archive channel
                    updateArchive("remove", channel, holder, position, channelItem);
                } else if (menuItem.equals(context.getString(R.string.channel_reporting))) {
                    // The menu is closed before the dialog opens, and the report also needs the
                    // host activity not to be destroyed.
                    popupWindow.dismiss();
                    if (connectionInfoModel != null && !((Activity) context).isDestroyed()) {
                        ChannelReportDialog reportDialog = new ChannelReportDialog();
                        reportDialog.show(channel, connectionInfoModel, context);
                    } else {
                        Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Every handled tap, Close included, ends by dismissing the menu.
            popupWindow.dismiss();

        });
        recyclerView.setAdapter(adapter);

        // Shown as a dropdown under the long-pressed row with no offset.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    /**
     * Same account lookup and programme choice as playCatchupMedia, but the URL always goes to
     * externalPlayerName; the catch-up player preference is read here only for the log line.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupMediaWithPlayer(final ConnectionInfoModel connectionInfoModel, final BaseModel channelItem, final String externalPlayerName) {
        new BackgroundTask<Void, Void>() {
            public XstreamUserInfoModel xstreamUserInfoModel;
            public LiveChannelWithEpgModel catchupModel = null;
            public String url = null;

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (catchupModel != null && xstreamUserInfoModel != null) {
                    Log.e(TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel liveTVModel = catchupModel.getLiveTVModel();
                    if (catchupModel.getEpg_list() != null && catchupModel.getEpg_list().size() > 0) {
                        Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                        boolean epgFound = false;
                        for (int i = 0; i < catchupModel.getEpg_list().size(); i++) {
                            Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = catchupModel.getEpg_list().get(i);
                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                                if (!epgFound) {
                                    epgFound = true;
                                    long startTime = epgModel.getStart_time();
                                    long stopTime = epgModel.getEnd_time();
                                    if (startTime != -1 && stopTime != -1) {
                                        long durationMillis = stopTime - startTime;
                                        long durationMinutes = durationMillis / (60 * 1000);
                                        String start_time = (UtilMethods.formatTime(startTime, xstreamUserInfoModel.getTimezone()));
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(startTime));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(durationMinutes));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(start_time));
                                        String playerType = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(TAG, "onPostExecute: 123" + playerType);
                                            url = connectionInfoModel.getDomain_url() +
                                                    "/streaming/timeshift.php?username=" + connectionInfoModel.getUsername() +
                                                    "&password=" + connectionInfoModel.getPassword() +
                                                    "&stream=" + liveTVModel.getStream_id() +
                                                    "&start=" + start_time +
                                                    "&duration=" + durationMinutes;
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                            playOnExternalPlayer(url, externalPlayerName);
                                        } else {
                                            Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                                        }
                                    } else {
                                        Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                                    }
                                } else {
                                    Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                                }
                            } else {
                                Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                            }
                        }
                    } else {
                        Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
                }
            }

            @Override
            public Void doInBackground(Void... voids) {
                if (PlayerLauncher.usesParentProfile(remoteConfig)) {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                } else {
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());

                }

                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (channelItem != null) {

                    if (!LiveTVActivity.isEpgModel(channelItem)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) channelItem;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        catchupModel = new LiveChannelWithEpgModel();
                        catchupModel.setLiveTVModel(liveTVModel);
                        catchupModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        catchupModel = (LiveChannelWithEpgModel) channelItem;
                    }
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * currentChannel and favouriteRequestAdd are set first because favouriteCallback reads them
     * when the request is built. They are shared adapter state, so the callback sees the values
     * from the latest call. Nothing is sent when the cloud URL is null or empty or connectionInfo
     * is null.
     */
    public final void sendFavouriteToServer(boolean add, final LiveChannelModel liveChannelModel) {
        currentChannel = liveChannelModel;
        favouriteRequestAdd = add;
        String authUrl = remoteConfig.getCloud_recent_fav_url();
        if (authUrl != null && !authUrl.equals("")) {
            if (remoteConfig != null && connectionInfo != null) {
                Log.e(TAG, "sendtoserver:auth_url " + authUrl);
                // This log call runs buildRequest once itself; ApiTask is then given the callback
                // with request code 11111, not the built request.
                Log.e(TAG, "sendtoserver:checkAccountStatus " + favouriteCallback.buildRequest());
                new ApiTask(context, 11111, authUrl, null, favouriteCallback).execute();
            }
        }
    }

    /**
     * Posts to the same cloud URL as favourites, using defaultPlayCallback. Only currentChannel is
     * set here, and the reqtype is always add.
     */
    public final void sendDefaultPlayToServer(LiveChannelModel channelModel) {
        currentChannel = channelModel;
        String defaultPlay_url = remoteConfig.getCloud_recent_fav_url();
        if (defaultPlay_url != null && !defaultPlay_url.equals("")) {
            if (remoteConfig != null && connectionInfo != null) {
                Log.e(TAG, "sendtoserver:auth_url " + defaultPlay_url);
                Log.e(TAG, "sendtoserver:setasdefaultsendtoserverasync: " + defaultPlayCallback.buildRequest());
                new ApiTask(context, 11111, defaultPlay_url, null, defaultPlayCallback).execute();
            }
        }
    }

    /**
     * A null url is ignored; otherwise the launch is delegated to PlayerLauncher with the given
     * package name.
     */
    public final void playOnExternalPlayer(String url, String packageName) {
        Log.e(TAG, "playOnExternalPlayer: url:" + url);
        if (url != null) {
            PlayerLauncher.launchExternalPlayer(context, packageName, url);
        }
    }

    /**
     * Ids are positions, so an id follows the slot in the list rather than the channel in it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the position, so each row has its own view type; onCreateViewHolder ignores the type
     * and inflates the same layout for all rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Closes the shared menu, which may have been opened by any adapter instance.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public final void onDataUpdated() {
    }

    /**
     * Any action other than add, compared without case, counts as remove. The database row and the
     * channel object are updated in the background, then onPostExecute sets the star icon on the
     * holder, informs the listener and posts ChannelUpdateEvent. The cloud sync starts right after
     * the task is queued, without waiting for the database write, and only when cloud_recent_fav
     * is the string true.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(final String action, final LiveChannelModel channelModel, final ChannelViewHolder
            holder, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + String.valueOf(channelModel));
                    AppDatabase
                            .getInstance(context)
                            .setFavourite(channelModel.getConnection_id(), channelModel.getStream_id(), true, channelModel.getName());
                    channelModel.setFavourite(true);
                } else {
                    AppDatabase
                            .getInstance(context)
                            .setFavourite(channelModel.getConnection_id(), channelModel.getStream_id(), false, channelModel.getName());
                    channelModel.setFavourite(false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //update UI
                if (action.equalsIgnoreCase("add")) {
                    ChannelViewHolder.getFavouriteIcon(holder).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getFavouriteIcon(holder).setVisibility(View.GONE);
                }
                // onFavouriteChanged is called for both add and remove. A remove also calls
                // onFavouriteRemoved after it.
                if (listener != null) {
                    listener.onFavouriteChanged(position);
                }
                if (listener != null && !action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteRemoved(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
                // The event carries no channel or position.
                EventBus.getDefault().post(new ChannelUpdateEvent());

            }
        }.execute();
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            sendFavouriteToServer(action.equalsIgnoreCase("add"), channelModel);
        }
    }

    /**
     * Writes the archive flag for the unwrapped channel, then builds or reuses the EPG wrapper for
     * channelItem in the same way as the catch-up paths. In onPostExecute the flag is set again on
     * the wrapper's channel, channelItem is written back at the bind-time position and that row is
     * rebound. With a null channelItem the database and model still change, but the icon and the
     * list are not touched.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateArchive(final String action, final LiveChannelModel channelModel, final ChannelViewHolder
            holder, final int position, BaseModel channelItem) {
        new BackgroundTask<Void, Void>() {
            public LiveChannelWithEpgModel catchupModel = null;


            @Override
            public Void doInBackground(Void... voids) {
                if (action.equalsIgnoreCase("add")) {
                    Log.e(TAG, "doInBackground: liveChannelModel" + String.valueOf(channelModel));
                    AppDatabase
                            .getInstance(context)
                            .setArchive(channelModel.getConnection_id(), channelModel.getStream_id(), true, channelModel.getName());
                    channelModel.setChannelarchive(true);
                } else {
                    AppDatabase
                            .getInstance(context)
                            .setArchive(channelModel.getConnection_id(), channelModel.getStream_id(), false, channelModel.getName());
                    channelModel.setChannelarchive(false);
                }
                if (channelItem != null) {

                    if (!LiveTVActivity.isEpgModel(channelItem)) {
                        LiveChannelModel liveTVModel = (LiveChannelModel) channelItem;
                        Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                        catchupModel = new LiveChannelWithEpgModel();
                        catchupModel.setLiveTVModel(liveTVModel);
                        catchupModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
                    } else {
                        catchupModel = (LiveChannelWithEpgModel) channelItem;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //update UI
                if (catchupModel != null) {
                    if (action.equalsIgnoreCase("add")) {
                        ChannelViewHolder.getArchiveIcon(holder).setVisibility(View.VISIBLE);
                        catchupModel.getLiveTVModel().setChannelarchive(true);
                        // The list slot receives channelItem, the raw item, not the wrapper built
                        // in doInBackground, so a plain channel stays plain in the list.
                        channelList.set(position, channelItem);
                        ClassicChannelAdapter2.this.notifyItemChanged(position);

                    } else {
                        catchupModel.getLiveTVModel().setChannelarchive(false);
                        channelList.set(position, channelItem);
                        ChannelViewHolder.getArchiveIcon(holder).setVisibility(View.GONE);
                        ClassicChannelAdapter2.this.notifyItemChanged(position);
                    }
                }
            }
        }.execute();
    }

    /**
     * Removes only the live-type recent entry for this connection and stream, then reports the
     * bind-time position to onRemovedFromRecent; the adapter does not take the row out of
     * channelList itself.
     */
    @SuppressLint("StaticFieldLeak")
    public final void deleteFromHistory(final LiveChannelModel channelModel, final int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                AppDatabase
                        .getInstance(context)
                        .removeRecentStreamByType(channelModel.getConnection_id(), channelModel.getStream_id(), "live");


                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    Log.e(TAG, "onPostExecute: lis not null ");
                    listener.onRemovedFromRecent(position);
                } else {
                    Log.e(TAG, "onPostExecute: lis  null ");
                }
            }
        }.execute();
    }

    /**
     * Counts raw list items, wrappers and plain channels alike.
     */
    @Override
    public int getItemCount() {
        return channelList.size();
    }

    // Method to get the currently selected position
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Callbacks for the hosting screen. Position arguments are the bind-time positions captured in
     * onBindViewHolder and passed on through the long-press menu.
     */
    public interface ChannelActionListener {
        void onRemovedFromRecent(int position);

        void onItemClicked(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int finalPosition);

        void onFavouriteRemoved(int position);

        void onFavouriteChanged(int position);

        /**
         * player is the tapped menu label: one of the built-in player labels when external is
         * false, or a package name when external is true.
         */
        void onPlayerChosen(RecyclerView.ViewHolder holder, LiveChannelModel liveChannelModel, int position, String player, boolean external);
    }

    /**
     * Looks up every row view once in the constructor; the static getters only return those
     * fields.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final TextView channelName;
        public final TextView epgProgramme;
        public final ProgressBar epgProgress;
        public final TextView channelNumber;
        public final RelativeLayout epgDetail;
        public final ImageView channelLogo;
        public final ImageView catchUpIcon;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;
        public final ImageView recordingIcon;
        public final ImageView archiveIcon;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.text_channel_name);
            epgProgramme = itemView.findViewById(R.id.text_current_epg_programme);
            epgProgress = itemView.findViewById(R.id.progressBar_epg);
            channelNumber = itemView.findViewById(R.id.text_num);
            epgDetail = itemView.findViewById(R.id.relative_epg_detail);
            channelLogo = itemView.findViewById(R.id.channel_logo);
            catchUpIcon = itemView.findViewById(R.id.img_catch_up);
            favouriteIcon = itemView.findViewById(R.id.img_favourite);
            lockIcon = itemView.findViewById(R.id.img_lock);
            recordingIcon = itemView.findViewById(R.id.img_recording);
            archiveIcon = itemView.findViewById(R.id.img_archive);
            // Holders never go back to the recycled pool, so the delayed recording check and the
            // EPG and favourite tasks that finish after binding cannot land on a holder that was
            // handed to another position through the pool.
            setIsRecyclable(false);

        }

        public static TextView getChannelNumber(ChannelViewHolder holder) {
            return holder.channelNumber;
        }

        public static ImageView getFavouriteIcon(ChannelViewHolder holder) {
            return holder.favouriteIcon;
        }

        public static ImageView getLockIcon(ChannelViewHolder holder) {
            return holder.lockIcon;
        }

        public static ImageView getArchiveIcon(ChannelViewHolder holder) {
            return holder.archiveIcon;
        }

        public static ImageView getChannelLogo(ChannelViewHolder holder) {
            return holder.channelLogo;
        }

        public static ImageView getCatchUpIcon(ChannelViewHolder holder) {
            return holder.catchUpIcon;
        }

        public static TextView getEpgProgramme(ChannelViewHolder holder) {
            return holder.epgProgramme;
        }

        public static RelativeLayout getEpgDetail(ChannelViewHolder holder) {
            return holder.epgDetail;
        }

        public static ImageView getRecordingIcon(ChannelViewHolder holder) {
            return holder.recordingIcon;
        }

        public static ProgressBar getEpgProgress(ChannelViewHolder holder) {
            return holder.epgProgress;
        }
    }

    /**
     * Asks the database whether a recording is scheduled for this connection and channel name and
     * shows or hides the recording icon to match. The check is by name, so two channels with the
     * same name share the same icon state.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showRecordingIcon(final LiveChannelModel channelModel, final ChannelViewHolder holder) {
        new BackgroundTask<Void, Void>() {
            public boolean isRecording = false;

            @Override
            public Void doInBackground(Void... voids) {
                isRecording = AppDatabase.getInstance(context).isRecordingScheduled(channelModel.getConnection_id(), channelModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //set recording icon visibility
                if (isRecording) {
                    ChannelViewHolder.getRecordingIcon(holder).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getRecordingIcon(holder).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Picks, off the main thread, the first EPG entry in list order whose end is after now. The
     * programme title is set on the row but shown only inside the full-screen live fragment of a
     * LiveTVActivity.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showCurrentEpg(final LiveChannelWithEpgModel epgModel, final ChannelViewHolder holder) {
        new BackgroundTask<Void, Void>() {
            public EPGModel currentEpg;

            @Override
            public Void doInBackground(Void... voids) {
                if (epgModel.getEpg_list() != null) {
                    for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                        EPGModel epg = epgModel.getEpg_list().get(i);
                        if (epg.getEnd_time() > System.currentTimeMillis()) {
                            currentEpg = epg;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (currentEpg != null) {
                    //set epg details
                    ChannelViewHolder.getEpgProgramme(holder).setText(currentEpg.getProgramme_title());
                    if (context instanceof LiveTVActivity && ((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment) {
                        ChannelViewHolder.getEpgProgramme(holder).setVisibility(View.VISIBLE);
                    } else {
                        ChannelViewHolder.getEpgProgramme(holder).setVisibility(View.GONE);
                    }
                    // The progress bar works in milliseconds: a 30-minute programme that started
                    // 10 minutes ago gives a max of 1,800,000 and progress of 600,000, a third of
                    // the bar. With fromClassic false the detail block's visibility is not changed
                    // here.
                    if (fromClassic) {
                        long startTime = currentEpg.getStart_time();
                        long stopTime = currentEpg.getEnd_time();
                        long totalTime = stopTime - startTime;
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        ChannelViewHolder.getEpgProgress(holder).setMax((int) totalTime);
                        ChannelViewHolder.getEpgProgress(holder).setProgress((int) elapsedTime);
                        ChannelViewHolder.getEpgDetail(holder).setVisibility(View.VISIBLE);
                    }
                } else {
                    ChannelViewHolder.getEpgDetail(holder).setVisibility(View.GONE);
                    ChannelViewHolder.getEpgProgramme(holder).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Replaces the list item in place and rebinds only that row; position must lie inside the
     * list.
     */
    public void updateItem(BaseModel channelItem, int position) {
        channelList.set(position, channelItem);
        notifyItemChanged(position);
    }


}
