/*
 * Binds a list of 24/7 channel entries, each either a bare channel model or a channel paired with
 * its program guide, into classic list rows, and carries out what a row can trigger. A tap marks
 * the row selected and hands the channel to the ChannelActionListener. A long press loads external
 * players on a BackgroundTask, then builds a popup menu whose entries lead to favourite, archive,
 * recording, catch-up, cast, reporting and player-choice handlers. Database reads and writes run
 * in doInBackground and view changes in onPostExecute. Favourite and default-play choices can also
 * be posted to a remote URL through two ApiCallback objects that read the shared selectedChannel
 * and pendingFavourite fields, so those fields are set before each ApiTask starts.
 */
package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import androidx.documentfile.provider.DocumentFile;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.cat247.LiveFullScreenFragment247;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.EPGModel;
import com.ixsalin.iptv.android.models.ExternalPlayerModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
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
 * RecyclerView adapter for classic (list-style) 24/7 channel lists.
 */
public class ClassicChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hooks the hosting screen supplies to react to row actions; each call in this adapter is made
     * only after checking that the listener is non-null. onFavouriteChanged is also reused after a
     * channel is marked 24/7, so the host can treat it as a general "row data changed" signal.
     */
    public interface ChannelActionListener {
        void onFavouriteChanged(int position);

        void onChannelClick(RecyclerView.ViewHolder holder, LiveChannelModel247 model, int position);

        /**
         * player is the popup entry text that was chosen, either one of the built-in player labels
         * or an installed player's package name; external is false for the default, system and
         * always-ask labels and true for any other entry that reaches this call.
         */
        void onPlayerChosen(RecyclerView.ViewHolder holder, LiveChannelModel247 model, int position, String player, boolean external);
    }

    public static final String LOG_TAG = "ClassicChannelAdapter";
    public final int viewTypeChannel = 1, viewTypeEpg = 2;

    public Context context;
    /**
     * Rows hold either LiveChannelModel247 or LiveChannel247WithEpgModel, and each is checked with
     * LiveTVActivity247.isEpgModel before casting. setArchived writes entries back with items.set,
     * so the list handed in must support set.
     */
    public List<BaseModel> items;
    /**
     * Built from the constructor's context and used by onCreateViewHolder to inflate row cards.
     */
    public LayoutInflater inflater;
    public ChannelActionListener listener;
    /**
     * The channel treated as currently playing, in either model form; a row whose channel number
     * matches its number is drawn selected. The click handler replaces it only when it is already
     * non-null, so an adapter created with null keeps null.
     */
    public BaseModel currentChannel;
    /**
     * The row view last marked selected, kept so the next click can clear that row's selected
     * state before selecting the new one.
     */
    public View selectedView;
    /**
     * Chooses the classic card layout in onCreateViewHolder and turns on the guide progress bar
     * and detail layout in updateCurrentEpg.
     */
    public boolean fromClassic;
    /**
     * Snapshot of the stored recording names taken once in the constructor; bind shows the
     * catch-up icon when any name contains the row's channel name. Later changes to the stored set
     * are not seen until a new adapter is built.
     */
    public List<String> recordingNames;
    public ApiCallback favouriteCallback;
    public ApiCallback defaultPlayCallback;
    /**
     * Carries the favourite direction into favouriteCallback.buildRequest: true sends reqtype add,
     * false sends del. Both callbacks set it back to false when their request succeeds or fails.
     */
    public boolean pendingFavourite = false;
    /**
     * Read when the field initialiser runs, which is before the constructor body, so the callbacks
     * built there already see it.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
    /**
     * Channel whose favourite or default-play status is being posted; sendFavouriteToServer and
     * sendDefaultPlayToServer assign it immediately before the request is built, and the callbacks
     * read its stream type, connection id and stream id.
     */
    public LiveChannelModel247 selectedChannel;
    /**
     * Supplies the name, domain, username and password for both server requests and the connection
     * type checked for the reporting entry; when null, neither server post is started.
     */
    public ConnectionInfoModel connectionInfo;
    public static String lastplayer = "";

    /**
     * Builds both server callbacks first, then stores the arguments and loads the recording names.
     * The callbacks read connectionInfo, remoteConfig and selectedChannel only when buildRequest
     * runs, so assigning connectionInfo last still leaves them with the value passed in.
     */
    public ClassicChannelAdapter(Context mContext, List<BaseModel> mList,
                                 BaseModel currentChannel, boolean fromclassic,
                                 ChannelActionListener listener, ConnectionInfoModel connectionInfoModel) {

        // Callback for posting a favourite change. The POST carries the app name from remote
        // config, the connection's friendly name, domain, username and password, and the selected
        // channel's stream type, connection id and a stream_id prefixed with favorite_. Example:
        // stream id 42 with pendingFavourite true sends stream_id favorite_42 and reqtype add;
        // with false it sends reqtype del.
        this.favouriteCallback = new ApiCallback() {
            @Override
            public void onSuccess() {
                Log.e(LOG_TAG, "onSuccess: called");
                // Because the flag is cleared once the call finishes, building this request again
                // without a new sendFavouriteToServer would send del.
                pendingFavourite = false;
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {
            }

            @Override
            public void onError(String s, int i) {
                Log.e(LOG_TAG, "onError: called");
                pendingFavourite = false;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public ApiRequest buildRequest() {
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
                        .addParam("stream_type", selectedChannel.getStream_type())
                        .addParam("connectionId", String.valueOf(selectedChannel.getConnection_id()))
                        .addParam("stream_id", "favorite_" + selectedChannel.getStream_id())
                        .addParam("series_id", "")
                        .addParam("operation", "")
                        .addParam("id", "")
                        .addParam("reqtype", pendingFavourite ? "add" : "del")
                        .build();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public HashMap<String, String> getHeaders() {
                // No extra headers are added to this request.
                return null;
            }
        };

        // Callback for posting a default-play choice. It sends the same connection and channel
        // fields as the favourite request, but with type defaultplay, fav false, a stream_id
        // prefixed with defaultplay_ and reqtype fixed to add. On completion it also clears
        // pendingFavourite, the flag the favourite callback reads.
        this.defaultPlayCallback = new ApiCallback() {
            @Override
            public void onSuccess() {
                Log.e(LOG_TAG, "onSuccess: called");
                pendingFavourite = false;
            }

            @Override
            public void onStream(@Nullable InputStream inputStream) {
            }

            @Override
            public void onError(String s, int i) {
                Log.e(LOG_TAG, "onError: called");
                pendingFavourite = false;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public ApiRequest buildRequest() {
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
                        .addParam("stream_type", selectedChannel.getStream_type())
                        .addParam("connectionId", String.valueOf(selectedChannel.getConnection_id()))
                        .addParam("stream_id", "defaultplay_" + selectedChannel.getStream_id())
                        .addParam("series_id", "")
                        .addParam("operation", "")
                        .addParam("id", "")
                        .addParam("reqtype", "add")
                        .build();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }
        };

        this.context = mContext;
        this.items = mList;
        this.listener = listener;
        this.fromClassic = fromclassic;
        this.currentChannel = currentChannel;
        this.inflater = LayoutInflater.from(context);
        // The preference set is copied into a list so bind can walk it by index.
        Set<String> recordingSet = MyApplication.getInstance().getPrefManager().getRecordingSet();
        recordingNames = new ArrayList<>(recordingSet);
        UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingNames}));
        this.connectionInfo = connectionInfoModel;
    }


    /**
     * Static, so it is shared by all adapter instances and by showIssuePopup; opening either popup
     * first dismisses whichever popup is still held here.
     */
    public static PopupWindow popupWindow;
    public static ProgressDialog progressDialog;

    /**
     * Queries the activities that accept ACTION_SEND with any MIME type and keeps only those whose
     * package name contains the recording plugin package. Each match gets an explicit intent
     * carrying the OTG flag, this app's package name and the stored storage path. The first match
     * becomes the chooser's main intent and the rest are offered through EXTRA_INITIAL_INTENTS;
     * with no match only a console line is printed and nothing is launched.
     */
    public static void shareWithApps(Context context) {
        List<Intent> targets = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");

        List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(sendIntent, 0);

        for (int i = 0; i < resolvedInfoList.size(); i++) {
            ResolveInfo resolveInfo = resolvedInfoList.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            Log.e("Package Name", packageName);
            // contains is used rather than equals, so any package whose name includes the plugin
            // package name is taken.
            if (packageName.contains(CastManager.RECORDING_PLUGIN_PACKAGE)) {
                Intent packageIntent = new Intent();
                packageIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                packageIntent.setAction(Intent.ACTION_SEND);
                packageIntent.setType("*/*");
                packageIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                packageIntent.putExtra("pkgname", context.getPackageName());
                packageIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getStoragePath());
                // Setting both the component and the package pins the intent to that one activity.
                packageIntent.setPackage(packageName);
                targets.add(packageIntent);
            }
        }
        if (targets.isEmpty()) {
            System.out.println("Do not Have Intent");
        } else {
            // remove(0) takes the first target out of the list so it is not offered twice once the
            // remaining targets become initial intents.
            Intent chooser = Intent.createChooser(targets.remove(0), "Choose app to share");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
            context.startActivity(chooser);
        }
    }


    /**
     * Shows a dropdown under anchorView listing the given issues followed by a close entry. When
     * the anchor is a TextView and the clicked entry equals one of the known issue strings, that
     * text is written into the anchor; any click then dismisses the popup. A null issues list
     * gives a popup holding only the close entry.
     */
    public static void showIssuePopup(View anchorView, List<String> issues, Context mContext) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The inflater comes from the application context, while the layout manager and adapter
        // use the context that was passed in.
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        int width = (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width);
        popupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A fresh list is built so adding the close entry does not change the caller's list.
        List<String> list = new ArrayList<>();
        if (issues != null) {
            list.addAll(issues);
        }
        list.add(mContext.getString(R.string.popup_close));
        recyclerView.setAdapter(new PopupListAdapter(mContext, list, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder holder, int position) {
                String issue = list.get(position);
                if (anchorView instanceof TextView) {
                    Log.e(LOG_TAG, "onClick: clickText:" + issue);
                    // Each case writes back the literal it matched, so the anchor ends up showing
                    // exactly the clicked text; an entry matching no case, such as the close
                    // entry, leaves the anchor unchanged and only dismisses.
                    switch (issue) {

                        case "-- Select Issue --":
                            ((TextView) anchorView).setText("-- Select Issue --");
                            break;

                        case "Wrong program is playing":
                            ((TextView) anchorView).setText("Wrong program is playing");
                            break;

                        case "Channel is not loading":
                            ((TextView) anchorView).setText("Channel is not loading");
                            break;

                        case "Channel is buffering and/or freezing":
                            ((TextView) anchorView).setText("Channel is buffering and/or freezing");
                            break;


                        case "Channel is skipping":
                            ((TextView) anchorView).setText("Channel is skipping");
                            break;

                        case "Audio sync is off":
                            ((TextView) anchorView).setText("Audio sync is off");
                            break;


                        case "Channel takes a very long time to load":
                            ((TextView) anchorView).setText("Channel takes a very long time to load");
                            break;

                        default:
                            popupWindow.dismiss();
                            break;
                    }

                }
                // Dismisses after every click, including the matched issue cases that did not
                // dismiss inside the switch.
                popupWindow.dismiss();
            }
        }));

        // With a null anchor the popup is built and stored but not shown.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }


    /**
     * Tests the stored tree URI by creating a file through DocumentFile and deleting it again.
     * Returns true once the file is created and the lookup-and-delete step throws nothing; a null
     * stored URL, a null tree document, a failed creation or any exception gives false.
     */
    public static boolean isExternalStorageWritable(Context mContext) {
        String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
        Log.e(LOG_TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);
        if (external_url != null) {
            Log.e(LOG_TAG, "checkExternalStoragewritebleornot: external_url is not null");
            DocumentFile document = DocumentFile.fromTreeUri(mContext, Uri.parse(external_url));
            UtilMethods.logDebug("app1234_document", String.valueOf(document));
            UtilMethods.logDebug("app1234_external_url", external_url);
            if (document != null) {
                try {
                    // Probe the location by creating and deleting a test file
                    DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
                    UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
                    if (probeFile != null) {

                        Log.e(LOG_TAG, "onRequestPermissionsResult: file created");
                        try {
                            Log.e(LOG_TAG, "delete: 2");
                            // The file is looked up again by its reported name before deletion;
                            // true is returned even when this lookup finds nothing.
                            DocumentFile d = document.findFile(probeFile.getName());
                            Log.e(LOG_TAG, "delete: 3");
                            if (d != null && d.exists())
                                d.delete();
                            return true;
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "delete: 4 catch:" + e.getMessage());
                        }

                    } else {
                        Log.e(LOG_TAG, "onRequestPermissionsResult: file not created");
                        Log.e(LOG_TAG, "backgroundTask: apkfile is null");
                    }
                } catch (Exception ee1) {
                    Log.e(LOG_TAG, "onRequestPermissionsResult: catch:" + ee1.getMessage());
                    UtilMethods.logDebug("app1234_ee1111", String.valueOf(ee1));
                }
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow positions rather than particular
        // channels.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each position gets its own view type; onCreateViewHolder
        // does not read the value.
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View adapterLayout = null;

        // Only the classic card layout is inflated here, and only when fromClassic is set.
        if (fromClassic)
            adapterLayout = inflater.inflate(R.layout.cardview_channel_classic, viewGroup, false);

        return new ChannelViewHolder(adapterLayout);
    }

    /**
     * Binding unwraps the channel model, fills name and number, starts the async recording check,
     * loads the logo, sets the flag icons, shows or hides the guide views, restores the selection
     * and installs click and long-press handlers.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 final int position) {
        if (holder instanceof ChannelViewHolder) {
            final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;

            final LiveChannelModel247 liveChannelModel;
            final LiveChannel247WithEpgModel epg;

            // Guide-paired rows carry the channel inside them; epg stays null for bare channels,
            // and that later decides whether the current program is looked up.
            if (LiveTVActivity247.isEpgModel(items.get(position))) {
                epg = (LiveChannel247WithEpgModel) items.get(position);
                liveChannelModel = epg.getLiveTVModel();
            } else {
                epg = null;
                liveChannelModel = (LiveChannelModel247) items.get(position);
            }

            channelViewHolder.channelNameText.setText(liveChannelModel.getName());
            // String.valueOf is needed because TextView.setText with an int looks up a string
            // resource instead of showing the number.
            ChannelViewHolder.getNumberText(channelViewHolder).setText(String.valueOf(liveChannelModel.getNum()));
            // Starts a background database check; the recording icon changes only when that task
            // returns.
            updateRecordingIcon(liveChannelModel, channelViewHolder);

            UtilMethods.logDebug("stream_icon123", String.valueOf(liveChannelModel.getStream_icon()));

            // Only icon values containing http are handed to Glide; other values leave the image
            // view as it is.
            if (liveChannelModel.getStream_icon() != null && liveChannelModel.getStream_icon().contains("http")) {
                UtilMethods.logDebug("stream_icon123", String.valueOf(liveChannelModel.getStream_icon()));
                // The same drawable serves as placeholder while loading and as the image when
                // loading fails.
                BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
                imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
                imageOptions.error(R.drawable.ic_smart_tv_svg);
                Glide.with(context).load(liveChannelModel.getStream_icon()).apply(imageOptions).into(ChannelViewHolder.getChannelLogo(channelViewHolder));
            }
            // Hidden first, then shown if any recording name contains the channel name. Example: a
            // stored name "Sports One - final" contains the channel name "Sports One", so the icon
            // shows; an empty channel name matches any recording because contains("") is true.
            ChannelViewHolder.getCatchUpIcon(channelViewHolder).setVisibility(View.GONE);
            if (recordingNames.size() > 0) {
                for (int i = 0; i < recordingNames.size(); i++) {
                    if (recordingNames.get(i).contains(liveChannelModel.getName())) {
                        ChannelViewHolder.getCatchUpIcon(channelViewHolder).setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                ChannelViewHolder.getCatchUpIcon(channelViewHolder).setVisibility(View.GONE);
            }

            // Favourite, archive and lock icons mirror the model flags; each check has both
            // branches so a reused row view is reset.
            if (liveChannelModel.isFavourite()) {
                ChannelViewHolder.getFavouriteIcon(channelViewHolder).setVisibility(View.VISIBLE);
            } else {
                ChannelViewHolder.getFavouriteIcon(channelViewHolder).setVisibility(View.GONE);
            }

            if (liveChannelModel.isChannelarchive()) {
                ChannelViewHolder.getArchiveIcon(channelViewHolder).setVisibility(View.VISIBLE);
            } else {
                ChannelViewHolder.getArchiveIcon(channelViewHolder).setVisibility(View.GONE);
            }


            if (liveChannelModel.isParental_control()) {
                ChannelViewHolder.getLockIcon(channelViewHolder).setVisibility(View.VISIBLE);
            } else {
                ChannelViewHolder.getLockIcon(channelViewHolder).setVisibility(View.GONE);
            }


            // Bare channels hide both guide views; paired channels have their current program
            // found on a background task.
            if (epg != null) {
                updateCurrentEpg(epg, channelViewHolder);
            } else {
                ChannelViewHolder.getEpgDetailLayout(channelViewHolder).setVisibility(View.GONE);
                ChannelViewHolder.getCurrentEpgText(channelViewHolder).setVisibility(View.GONE);
            }

            // Compares channel numbers, unwrapping currentChannel when it is guide-paired.
            // Example: current channel number 7 and row number 7 mark the row selected and store
            // it as selectedView so the next click can clear it.
            if (currentChannel != null && ((LiveTVActivity247.isEpgModel(currentChannel)) ? ((LiveChannel247WithEpgModel) currentChannel).getLiveTVModel() : (LiveChannelModel247) currentChannel).getNum() == liveChannelModel.getNum()) {
                channelViewHolder.itemView.setSelected(true);
                selectedView = channelViewHolder.itemView;

            } else {
                channelViewHolder.itemView.setSelected(false);
            }

            channelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedView != null) selectedView.setSelected(false);
                    selectedView = channelViewHolder.itemView;
                    // currentChannel is replaced only when it is already set; it keeps the
                    // guide-paired form when the row has one.
                    if (currentChannel != null)
                        currentChannel = epg != null ? epg : liveChannelModel;
                    selectedView.setSelected(true);
                    if (listener != null) {
                        // Passes the bound holder, the bare channel and the position captured at
                        // bind time.
                        listener.onChannelClick(holder, liveChannelModel, position);
                    }
                }
            });
            channelViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Passes items.get(position) as currentChannel1, so archive and catch-up
                    // actions from this popup act on the long-pressed row's entry. Returning true
                    // consumes the long press so no click follows it.
                    loadExternalPlayersAndShowPopup(view, channelViewHolder, liveChannelModel, items.get(position), position);
                    return true;
                }
            });
        }
    }

    /**
     * When the plugin package is missing, a full-screen dialog is prepared but shown only if the
     * alert-shown preference is still false; either button sets that preference, Cancel then plays
     * the catch-up in the app and OK opens the plugin settings. If the preference is already set,
     * catch-up plays in the app at once. When the package is installed, catch-up goes straight to
     * that package.
     */
    public final void showMxPluginAlert(ConnectionInfoModel model, BaseModel currentChannel1) {
        if (!PlayerLauncher.isPackageInstalled(context, CastManager.MX_PLUGIN_PACKAGE)) {
            Log.e(LOG_TAG, "AlertUserToInstallMXplugin: if");

            final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_delete_alert);
            TextView textView = dialog.findViewById(R.id.text_instruction);
            TextView btnOk = dialog.findViewById(R.id.btn_ok);
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
            textView.setText(context.getResources().getString(R.string.external_plugin_warning));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
                    dialog.dismiss();
                    playCatchupInApp(model, currentChannel1);
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
                    dialog.dismiss();
                    openMxPluginSettings(model);
                }
            });
            // Sizes the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (!MyApplication.getInstance().getPrefManager().isMxPluginAlertShown())
                dialog.show();
            else
                playCatchupInApp(model, currentChannel1);
        } else {
            Log.e(LOG_TAG, "AlertUserToInstallMXplugin: else");
            playCatchupOnPlayer(model, currentChannel1, CastManager.MX_PLUGIN_PACKAGE);
        }
    }

    /**
     * doInBackground writes the archive flag keyed by connection id and stream id and updates the
     * passed model; any s other than add, ignoring case, clears the flag. It also wraps
     * currentChannel1 into a guide-paired model, loading guide entries for a bare channel.
     * onPostExecute changes the icon, the stored list entry and the row only when currentChannel1
     * was non-null.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setArchived(String s, LiveChannelModel247 liveChannelModel, ChannelViewHolder channelViewHolder, int position, BaseModel currentChannel1) {
        new BackgroundTask<Void, Void>() {
            LiveChannel247WithEpgModel epg = null;

            @Override
            public Void doInBackground(Void... params) {
                if (s.equalsIgnoreCase("add")) {
                    Log.e(LOG_TAG, "doInBackground: liveChannelModel" + String.valueOf(liveChannelModel));

                    AppDatabase.getInstance(context).setArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(true);
                } else {
                    AppDatabase.getInstance(context).setArchive(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setChannelarchive(false);
                }
                if (currentChannel1 != null) {
                    if (!LiveTVActivity247.isEpgModel(currentChannel1)) {
                        LiveChannelModel247 liveChannelModel247 = (LiveChannelModel247) currentChannel1;
                        Log.e(LOG_TAG, "setLiveTVInfoBar: liveTVModel" + liveChannelModel247.toString());
                        epg = new LiveChannel247WithEpgModel();
                        epg.setLiveTVModel(liveChannelModel247);
                        epg.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveChannelModel247.getEpg_channel_id(), -1, -1));
                    } else {
                        epg = (LiveChannel247WithEpgModel) currentChannel1;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (epg != null) {
                    if (s.equalsIgnoreCase("add")) {
                        ChannelViewHolder.getArchiveIcon(channelViewHolder).setVisibility(View.VISIBLE);
                        epg.getLiveTVModel().setChannelarchive(true);
                        // Stores currentChannel1 itself, not the wrapper built in the background,
                        // so a bare row stays bare in the list.
                        items.set(position, currentChannel1);
                    } else {
                        epg.getLiveTVModel().setChannelarchive(false);
                        items.set(position, currentChannel1);
                        ChannelViewHolder.getArchiveIcon(channelViewHolder).setVisibility(View.GONE);
                    }
                    // Rebinding the row makes all of its icons re-read the model flags.
                    notifyItemChanged(position);
                }
            }
        }.execute();
    }

    /**
     * Sets selectedChannel and pendingFavourite, which favouriteCallback reads while building its
     * request, then starts an ApiTask against the cloud favourites URL. No request is sent when
     * that URL is null or empty or connectionInfo is null.
     */
    public final void sendFavouriteToServer(boolean isfav, LiveChannelModel247 liveChannelModel247) {
        selectedChannel = liveChannelModel247;
        pendingFavourite = isfav;

        String auth_url = remoteConfig.getCloud_recent_fav_url();
        if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(LOG_TAG, "sendtoserver:auth_url " + auth_url);
            // buildRequest is called here only for the log line, so the request is built once more
            // than the ApiTask needs.
            Log.e(LOG_TAG, "sendtoserver:checkAccountStatus " + this.favouriteCallback.buildRequest());
            new ApiTask(context, 11111, auth_url, null,
                    this.favouriteCallback)
                    .execute();
        }
    }

    /**
     * Hands the URL and the player identifier to PlayerLauncher; a null URL does nothing beyond
     * the log line.
     */
    public final void playOnExternalPlayer(String url, String what) {
        Log.e(LOG_TAG, "playOnExternalPlayer: url:" + url);

        if (url != null) {
            PlayerLauncher.launchExternalPlayer(context, what, url);
        }
    }

    /**
     * Asks the database on a background thread whether a recording is scheduled for this
     * connection id and channel name, then shows or hides the recording icon on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateRecordingIcon(final LiveChannelModel247 liveChannelModel, final ChannelViewHolder channelViewHolder) {
        new BackgroundTask<Void, Void>() {
            boolean hasRecording = false;

            @Override
            public Void doInBackground(Void... params) {
                hasRecording = AppDatabase.getInstance(context).isRecordingScheduled(liveChannelModel.getConnection_id(), liveChannelModel.getName());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (hasRecording) {
                    ChannelViewHolder.getRecordingIcon(channelViewHolder).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getRecordingIcon(channelViewHolder).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Builds the long-press menu in a fixed order: recording, archive, favourite, cloud
     * time-shift, cloud catch-up, default channel, remove-from-recent, cast, external players,
     * reporting, close. Each entry's presence depends on remote config, the host activity, the
     * channel's flags, a cast session or stored players. A click is matched by its text against
     * string resources, so two entries with the same text would take the first matching branch.
     */
    public final void showLongPressPopup(View anchorView, List<ExternalPlayerModel> externalPlayers, final ChannelViewHolder holder, BaseModel currentChannel1, final LiveChannelModel247 liveChannelModel, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup, null);
        // Remote config is read afresh here rather than from the adapter's field.
        RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int width = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
        popupWindow = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        List<String> list = new ArrayList<>();

        // Start-recording appears only when the config's recording value is "true", ignoring case.
        if (remoteConfigModel != null && remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true"))
            list.add(context.getString(R.string.dialog_start_recording));
        if (liveChannelModel != null) {

            // The archive and favourite entries switch label by the channel's current state, so
            // exactly one of each pair is added.
            if (!liveChannelModel.isChannelarchive())
                list.add(context.getString(R.string.str_addarchive));
            else
                list.add(context.getString(R.string.str_removearchive));
            if (liveChannelModel.isFavourite())
                list.add(context.getString(R.string.str_remove_from_favourite));
            else list.add(context.getString(R.string.str_add_to_favourite));
        }
        // Cloud time-shift and cloud catch-up are offered only when the host is LiveTVActivity247,
        // which their click branches also need.
        if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift()) {
            if (context instanceof LiveTVActivity247) list.add(context.getString(R.string.str_cloud_time_shift));
        }
        if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup()) {
            if (context instanceof LiveTVActivity247) list.add(context.getString(R.string.str_cloud_catchup));
        }
        // The default-channel entry needs default play enabled and a theme layout of L4, L5 or L6.
        if (remoteConfigModel != null && remoteConfigModel.isDefault_play() && (remoteConfigModel.getTheme_default_layout().equals("L4") || remoteConfigModel.getTheme_default_layout().equals("L5") || remoteConfigModel.getTheme_default_layout().equals("L6"))) {
            list.add(context.getString(R.string.str_default_channel));
        }

        // Remove-from-recent appears only when the search screen is in universal_history mode.
        if (context instanceof UniversalSearchHistoryLiveActivity) {
            if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history")) {
                list.add(context.getString(R.string.longpressed_popup_remove_from_recent));
            }
        }

        if (CastManager.castSession != null) {
            list.add(context.getString(R.string.longpressed_popup_play_with_cast));
        }

        // Each stored external player is listed by package name, except the one saved as the
        // preferred player package. The local lastplayer hides the static field of the same name.
        // Package names contain dots, which the click handler relies on to recognise these
        // entries.
        if (externalPlayers != null) {
            String lastplayer = MyApplication.getInstance().getPrefManager().getExternalPlayerPackage();
            for (int i = 0; i < externalPlayers.size(); i++) {
                ExternalPlayerModel player = externalPlayers.get(i);
                if (!lastplayer.equals(player.getPlayer_package_name())) {
                    list.add(player.getPlayer_package_name());
                }
            }
        }

        // Reporting needs the config flag to be "true" and a connection type of portal or
        // onestream, both compared ignoring case.
        if (remoteConfigModel != null && remoteConfigModel.getChannel_reporting().equalsIgnoreCase("true") &&
                (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream"))) {
            list.add(context.getString(R.string.channel_reporting));
        }

        // Close is added last; it matches no branch, so clicking it only dismisses.
        list.add(context.getString(R.string.popup_close));

        recyclerView.setAdapter(new PopupListAdapter(context, list, new PopupListAdapter.PopupItemListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder itemHolder, int itemPosition) {
                String menuItem = list.get(itemPosition);


                // The stream URL and connection model are resolved on every click, including
                // close. A stream id containing http is used as the URL directly and model stays
                // null; otherwise model comes from the host activity and the URL is built for the
                // 247 stream in m3u8 form with both link fields.
                String catchupurl = null;
                ConnectionInfoModel model = null;
                if (liveChannelModel.getStream_id().contains("http")) {
                    catchupurl = liveChannelModel.getStream_id();
                } else {
                    if (context instanceof LiveTVActivity247) {
                        model = ((LiveTVActivity247) context).connectionInfo;
                    } else if (context instanceof UniversalSearchHistoryLiveActivity) {

                        model = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
                    }

                    if (model != null) {

                        catchupurl = PlayerLauncher.buildStreamUrl(
                                context,
                                model,
                                "247",
                                liveChannelModel.getStream_id(),
                                "m3u8",
                                liveChannelModel.getLinkTS(),
                                liveChannelModel.getLinkM3u8()

                        );
                    }
                }

                // An entry equal to the play label skips every action branch and only dismisses.
                if (!menuItem.equals(context.getString(R.string.longpressed_popup_play))) {
                    if (menuItem.equals(context.getString(R.string.dialog_start_recording))) {
                        // Recording needs both a URL and a model, so a channel whose stream id is
                        // already an http URL, which leaves model null, cannot start recording
                        // from here.
                        if (catchupurl != null && model != null) {
                            startRecording(liveChannelModel, liveChannelModel.getName(), catchupurl, model);
                        }
                    } else if (menuItem.equals(context.getString(R.string.str_remove_from_favourite))) {
                        updateFavourite("remove", liveChannelModel, holder, position);
                    } else if (menuItem.equals(context.getString(R.string.str_add_to_favourite))) {
                        updateFavourite("add", liveChannelModel, holder, position);
                    } else if (menuItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || menuItem.contains(".") || menuItem.equals(AppConstants.PLAYER_SYSTEM)) {
                        Log.e(LOG_TAG, "onClick: clickText:" + menuItem);
                        if (listener != null) {
                            // Built-in labels are reported with external false so the host can
                            // play in the app; any other entry, such as a package name, is
                            // reported with external true.
                            if (menuItem.equals(AppConstants.DEFAULT_PLAYER_LABEL) || menuItem.equals(AppConstants.PLAYER_SYSTEM) || menuItem.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                                listener.onPlayerChosen(holder, liveChannelModel, position, menuItem, false);
                            } else {
                                listener.onPlayerChosen(holder, liveChannelModel, position, menuItem, true);
                            }
                        }
                    } else if (menuItem.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
                        // Casting also needs the model, so it is skipped when the stream id was a
                        // direct URL.
                        if (catchupurl != null && model != null) {
                            PlayerLauncher.castToDevice(context, model, liveChannelModel);
                        }
                    } else if (menuItem.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
                        // The remove-from-recent entry rewrites the channel's type to 24_7 through
                        // markAs247Channel and then lets the host refresh.
                        markAs247Channel(liveChannelModel, position);
                    } else if (menuItem.equals(context.getString(R.string.str_cloud_time_shift))) {
                        // Time-shift needs a model, which in turn means the host supplied
                        // connection info and the stream id was not a direct URL.
                        if (context instanceof LiveTVActivity247 && model != null) {
                            showMxPluginAlert(model, currentChannel1);
                        }
                    } else if (menuItem.equals(context.getString(R.string.str_cloud_catchup))) {
                        if (context instanceof LiveTVActivity247) {
                            // The static flag is set before the catch-up list opens, so the
                            // activity can read it while handling that list.
                            LiveTVActivity247.cloudCatchupRequested = true;
                            ((LiveTVActivity247) context).showCatchupList(1);
                        }
                    } else if (menuItem.equals(context.getString(R.string.str_default_channel))) {
                        // The default-channel entry deletes the channel from the recent list and
                        // posts the default-play choice to the server.
                        removeFromRecent(liveChannelModel);
                    } else if (menuItem.equals(context.getString(R.string.str_addarchive))) {
                        setArchived("add", liveChannelModel, holder, position, currentChannel1);
                    } else if (menuItem.equals(context.getString(R.string.str_removearchive))) {
                        setArchived("remove", liveChannelModel, holder, position, currentChannel1);
                    } else if (menuItem.equals(context.getString(R.string.channel_reporting))) {
                        // The popup is dismissed before the report dialog opens and dismissed
                        // again after the branch chain ends.
                        popupWindow.dismiss();
                        ChannelReportDialog channelReportDialog = new ChannelReportDialog();
                        channelReportDialog.show(liveChannelModel, model, context);
                    }
                }
                popupWindow.dismiss();
            }
        }));

        // With a null anchor the popup is built and kept in the static field but not shown.
        if (popupWindow != null && anchorView != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }

    }


    public static String cached_rec_path = "";

    /**
     * The recent-stream row is deleted on a background thread, while the server post is started at
     * once on the calling thread without waiting for the delete.
     */
    @SuppressLint("StaticFieldLeak")
    public final void removeFromRecent(final LiveChannelModel247 liveChannelModel) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppDatabase.getInstance(context).removeRecentStream(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
        sendDefaultPlayToServer(liveChannelModel);
    }

    public static String pendingExternalUrl = "";


    /**
     * Reads the stored external players on a background thread and opens the long-press popup from
     * onPostExecute on the main thread; showLongPressPopup accepts a null list and then lists no
     * players.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadExternalPlayersAndShowPopup(View anchorView, ChannelViewHolder channelViewHolder, LiveChannelModel247 liveChannelModel, BaseModel currentChannel1, int position) {
        new BackgroundTask<Void, Void>() {
            List<ExternalPlayerModel> ExternalPlayerModels;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                showLongPressPopup(anchorView, ExternalPlayerModels, channelViewHolder, currentChannel1, liveChannelModel, position);
            }

            @Override
            public Void doInBackground(Void... params) {
                ExternalPlayerModels = AppDatabase.getInstance(context).getExternalPlayers();
                return null;
            }

        }.execute();
    }

    /**
     * With the recording plugin installed, the share chooser to the plugin is launched and then
     * the recording dialog is shown. A stored path containing emulated shows the dialog directly;
     * otherwise the external location is probed and, when it is not writable, the path is reset to
     * the default folder first. Without the plugin, the settings screen is opened with a request
     * for it.
     */
    public final void startRecording(LiveChannelModel247 liveChannelModel, String name, String url, ConnectionInfoModel model) {
        if (PlayerLauncher.isPackageInstalled(context, CastManager.RECORDING_PLUGIN_PACKAGE)) {
            // The chooser is started before the dialog is shown, and both happen in this one call.
            shareWithApps(context);
            if (url != null) {
                if (MyApplication.getInstance().getPrefManager().getStoragePath().contains("emulated")) {
                    CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, name, url, model);
                } else {
                    if (isExternalStorageWritable(context)) {
                        CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, name, url, model);
                    } else {
                        // Example: if the external storage directory is /storage/emulated/0, the
                        // saved path becomes that plus "/" plus the default record folder; since
                        // it now contains emulated, later calls skip the probe.
                        MyApplication.getInstance().getPrefManager().setStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.defaultrecordpath));
                        CustomDialogs.showStartRecording247Dialog(context, liveChannelModel, name, url, model);
                    }
                }
            } else {
                // A null URL shows a toast instead of the dialog, although the chooser has already
                // been launched.
                Toast.makeText(context, "Url null", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent i = new Intent(context, SettingsFragmentActivity.class);
            i.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
            i.putExtra("req_tag", 12);
            i.putExtra("connectionInfoModel", model);
            i.putExtra("reqfor", "Recording Plugin");
            context.startActivity(i);
        }
    }

    /**
     * In the background, loads the user info by parent profile id or own uid as the remote config
     * decides, and wraps currentChannel1 as a guide-paired model. On the main thread it takes the
     * first guide entry, in list order, that ends after now, builds a timeshift URL with its start
     * formatted in the user's timezone and its length in minutes, and hands that URL to the given
     * player. Missing user info, channel or guide entries only log.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupOnPlayer(ConnectionInfoModel connectionInfoModel, BaseModel currentChannel1, String player) {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel xstreamUserInfoModel;
            LiveChannel247WithEpgModel epg = null;
            String url_catchup = null;

            @Override
            public Void doInBackground(Void... params) {
                if (PlayerLauncher.usesParentProfile(remoteConfig))
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                else
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (currentChannel1 != null) {
                    if (!LiveTVActivity247.isEpgModel(currentChannel1)) {
                        LiveChannelModel247 liveChannelModel247 = (LiveChannelModel247) currentChannel1;
                        Log.e(LOG_TAG, "setLiveTVInfoBar: liveTVModel" + liveChannelModel247.toString());
                        epg = new LiveChannel247WithEpgModel();
                        epg.setLiveTVModel(liveChannelModel247);
                        epg.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveChannelModel247.getEpg_channel_id(), -1, -1));
                    } else {
                        epg = (LiveChannel247WithEpgModel) currentChannel1;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (epg != null && xstreamUserInfoModel != null) {
                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel247 liveTVModel = epg.getLiveTVModel();
                    if (epg.getEpg_list() != null && epg.getEpg_list().size() > 0) {
                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 2");
                        boolean is_first = true;

                        for (int i = 0; i < epg.getEpg_list().size(); i++) {
                            Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = epg.getEpg_list().get(i);

                            // Entries that have already ended are skipped; the is_first flag makes
                            // only the first entry not yet ended produce a URL.
                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 4");
                                if (is_first) {
                                    is_first = false;

                                    long start_milli = epgModel.getStart_time();
                                    long end_milli = epgModel.getEnd_time();

                                    // A start or end of -1 skips building the URL for that entry,
                                    // and since is_first is already false no later entry is tried.
                                    if (start_milli != -1 && end_milli != -1) {
                                        // Integer division by 60,000 gives whole minutes. Example:
                                        // 10:00 to 11:30 is 5,400,000 ms, giving 90; a span of
                                        // 90.5 minutes also gives 90.
                                        long duration = (end_milli - start_milli) / (60 * 1000);
                                        String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));


                                        // The saved catch-up player is read only for logging here;
                                        // playback uses the player argument.
                                        String lastplayer = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(LOG_TAG, "onPostExecute: 123" + lastplayer);

                                            // The URL is the connection's domain followed by the
                                            // timeshift path with username, password, stream id,
                                            // formatted start and duration as query values.
                                            url_catchup = connectionInfoModel.getDomain_url() +
                                                    "/streaming/timeshift.php?" +
                                                    "username=" + connectionInfoModel.getUsername() +
                                                    "&password=" + connectionInfoModel.getPassword() +
                                                    "&stream=" + liveTVModel.getStream_id() +
                                                    "&start=" + startTime +
                                                    "&duration=" + duration;
                                            Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 7");
                                            playOnExternalPlayer(url_catchup, player);

                                        } else
                                            Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 6");


                                    } else {
                                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 5");
                                    }
                                } else {
                                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 4");
                                }
                            } else {
                                Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 3");
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 1");
                }

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        }.execute();
    }

    /**
     * Loads the same user info and guide data as playCatchupOnPlayer and builds the same timeshift
     * URL from the first entry not yet ended. The saved catch-up player then decides the route:
     * the default, system or always-ask label opens VideoPlayerActivity in the app; any other
     * value is handed to that external player.
     */
    @SuppressLint("StaticFieldLeak")
    public void playCatchupInApp(ConnectionInfoModel connectionInfoModel, BaseModel currentChannel1) {
        new BackgroundTask<Void, Void>() {
            XstreamUserInfoModel xstreamUserInfoModel;
            LiveChannel247WithEpgModel epg = null;
            String url_catchup = null;

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (epg != null && xstreamUserInfoModel != null) {
                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 1");
                    LiveChannelModel247 liveTVModel = epg.getLiveTVModel();
                    if (epg.getEpg_list() != null && epg.getEpg_list().size() > 0) {
                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 2");
                        boolean is_first = true;

                        for (int i = 0; i < epg.getEpg_list().size(); i++) {
                            Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 3");
                            EPGModel epgModel = epg.getEpg_list().get(i);

                            if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                                Log.e(LOG_TAG, "onPostExecute: playCatchupMedia 4");
                                if (is_first) {
                                    is_first = false;

                                    long start_milli = epgModel.getStart_time();
                                    long end_milli = epgModel.getEnd_time();

                                    if (start_milli != -1 && end_milli != -1) {
                                        long duration = (end_milli - start_milli) / (60 * 1000);
                                        String startTime = UtilMethods.formatTime(start_milli, xstreamUserInfoModel.getTimezone());
                                        UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                                        UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epgModel.getProgramme_title()));
                                        UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                                        UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));


                                        String lastplayer = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                                        if (connectionInfoModel != null) {
                                            Log.e(LOG_TAG, "onPostExecute: 123" + lastplayer);

                                            url_catchup = connectionInfoModel.getDomain_url() +
                                                    "/streaming/timeshift.php?" +
                                                    "username=" + connectionInfoModel.getUsername() +
                                                    "&password=" + connectionInfoModel.getPassword() +
                                                    "&stream=" + liveTVModel.getStream_id() +
                                                    "&start=" + startTime +
                                                    "&duration=" + duration;

                                            if (lastplayer.equals(AppConstants.DEFAULT_PLAYER_LABEL)
                                                    || lastplayer.equals(AppConstants.PLAYER_SYSTEM)
                                                    || lastplayer.equals(AppConstants.PLAYER_ALWAYS_ASK)) {

                                                // The player model carries the channel name, the
                                                // catch-up URL, the chosen player label and the
                                                // channel's user agent for in-app playback.
                                                PlayerModel playerModel = new PlayerModel();
                                                playerModel.setMedia_name(liveTVModel.getName());
                                                playerModel.setMedia_url(url_catchup);
                                                playerModel.setPlayer(lastplayer);
                                                playerModel.setUser_agent(liveTVModel.getUser_agent());

                                                Intent i1 = new Intent(context, VideoPlayerActivity.class);
                                                i1.putExtra("player_model", playerModel);
                                                i1.putExtra("whatfrom", "catchup");
                                                Bundle bundle = new Bundle();
                                                // The connection info travels as Gson JSON inside a
                                                // Bundle under connectionInfoModel1, next to the
                                                // player model, the catchup source tag and the
                                                // stream id.
                                                bundle.putString("connectionInfoModel1", new Gson().toJson(connectionInfoModel));
                                                i1.putExtra("bundledata", bundle);
                                                i1.putExtra("Stream_ids", liveTVModel.getStream_id());
                                                context.startActivity(i1);

                                            } else {
                                                Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 7");
                                                playOnExternalPlayer(url_catchup, lastplayer);
                                            }

                                        } else
                                            Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 6");


                                    } else {
                                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 5");
                                    }
                                } else {
                                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 4");
                                }
                            } else {
                                Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 3");
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 2");
                    }
                } else {
                    Log.e(LOG_TAG, "onPostExecute: playCatchupMedia else 1");
                }

            }

            @Override
            public Void doInBackground(Void... params) {
                if (PlayerLauncher.usesParentProfile(remoteConfig))
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getParent_profile_id());
                else
                    xstreamUserInfoModel = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfoModel.getUid());
                UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(xstreamUserInfoModel));
                if (currentChannel1 != null) {
                    if (!LiveTVActivity247.isEpgModel(currentChannel1)) {
                        LiveChannelModel247 liveChannelModel247 = (LiveChannelModel247) currentChannel1;
                        Log.e(LOG_TAG, "setLiveTVInfoBar: liveTVModel" + liveChannelModel247.toString());
                        epg = new LiveChannel247WithEpgModel();
                        epg.setLiveTVModel(liveChannelModel247);
                        epg.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveChannelModel247.getEpg_channel_id(), -1, -1));
                    } else {
                        epg = (LiveChannel247WithEpgModel) currentChannel1;
                    }
                }
                return null;
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        }.execute();
    }

    /**
     * In the background, writes the favourite flag keyed by connection id and stream id and
     * updates the model; any s other than add, ignoring case, clears it. On the main thread it
     * toggles the icon, posts a ChannelUpdateEvent on EventBus and tells the listener the position
     * changed. When cloud favourites are enabled, the server post is started right after the local
     * task is queued, not after it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateFavourite(String s, LiveChannelModel247 liveChannelModel, ChannelViewHolder channelViewHolder, int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                if (s.equalsIgnoreCase("add")) {

                    Log.e(LOG_TAG, "doInBackground: liveChannelModel" + String.valueOf(liveChannelModel));
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), true, liveChannelModel.getName());
                    liveChannelModel.setFavourite(true);
                } else {
                    AppDatabase.getInstance(context).setFavourite(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), false, liveChannelModel.getName());
                    liveChannelModel.setFavourite(false);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (s.equalsIgnoreCase("add")) {
                    ChannelViewHolder.getFavouriteIcon(channelViewHolder).setVisibility(View.VISIBLE);
                } else {
                    ChannelViewHolder.getFavouriteIcon(channelViewHolder).setVisibility(View.GONE);
                }

                // Posted on the default EventBus so any subscriber for ChannelUpdateEvent can
                // refresh its own channel lists.
                EventBus.getDefault().post(new ChannelUpdateEvent());
                if (listener != null) {
                    Log.e(LOG_TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteChanged(position);
                } else Log.e(LOG_TAG, "onPostExecute: lis  null ");
            }
        }.execute();

        // Only the exact string "true" enables the server post; add sends true and every other
        // value sends false.
        if (remoteConfig != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            if (s.equalsIgnoreCase("add")) {
                sendFavouriteToServer(true, liveChannelModel);
            } else {
                sendFavouriteToServer(false, liveChannelModel);
            }
        }

    }

    /**
     * Sets the channel's type to 24_7 in the database on a background thread, then calls
     * onFavouriteChanged with the position so the host can refresh the row.
     */
    @SuppressLint("StaticFieldLeak")
    public final void markAs247Channel(final LiveChannelModel247 liveChannelModel, int position) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                AppDatabase.getInstance(context).updateChannelType(liveChannelModel.getConnection_id(), liveChannelModel.getStream_id(), "24_7");
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (listener != null) {
                    Log.e(LOG_TAG, "onPostExecute: lis not null ");
                    listener.onFavouriteChanged(position);
                } else Log.e(LOG_TAG, "onPostExecute: lis  null ");
            }
        }.execute();

    }

    /**
     * In the background, finds the first guide entry, in list order, whose end is after now. On
     * the main thread the title is set, but shown only while the host is LiveTVActivity247 showing
     * LiveFullScreenFragment247. In classic mode the progress bar gets the program length as max
     * and the time elapsed as progress. Example: a 20:00 to 21:00 program at 20:15 gives max
     * 3,600,000 and progress 900,000, a quarter full.
     */
    @SuppressLint("StaticFieldLeak")
    public final void updateCurrentEpg(LiveChannel247WithEpgModel epgModel, ChannelViewHolder channelViewHolder) {
        new BackgroundTask<Void, Void>() {
            EPGModel currentProgram;

            @Override
            public Void doInBackground(Void... params) {
                if (epgModel.getEpg_list() != null) {
                    for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                        EPGModel epgModel1 = epgModel.getEpg_list().get(i);
                        if (epgModel1.getEnd_time() > System.currentTimeMillis()) {
                            currentProgram = epgModel1;
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (currentProgram != null) {
                    ChannelViewHolder.getCurrentEpgText(channelViewHolder).setText(currentProgram.getProgramme_title());
                    if (context instanceof LiveTVActivity247 && (((LiveTVActivity247) context).currentFragment instanceof LiveFullScreenFragment247)) {
                        ChannelViewHolder.getCurrentEpgText(channelViewHolder).setVisibility(View.VISIBLE);
                    } else ChannelViewHolder.getCurrentEpgText(channelViewHolder).setVisibility(View.GONE);

                    // Outside classic mode the detail layout's visibility is left as it was when a
                    // program is found.
                    if (fromClassic) {
                        long start_milli = currentProgram.getStart_time();
                        long end_milli = currentProgram.getEnd_time();
                        long diff_milli = end_milli - start_milli;
                        long elapsed_milli = System.currentTimeMillis() - start_milli;

                        // Millisecond spans are cast to int, so a span longer than about 24.8 days
                        // would not fit.
                        ChannelViewHolder.getEpgProgressBar(channelViewHolder).setMax((int) diff_milli);
                        ChannelViewHolder.getEpgProgressBar(channelViewHolder).setProgress((int) elapsed_milli);

                        ChannelViewHolder.getEpgDetailLayout(channelViewHolder).setVisibility(View.VISIBLE);
                    }
                } else {
                    ChannelViewHolder.getEpgDetailLayout(channelViewHolder).setVisibility(View.GONE);
                    ChannelViewHolder.getCurrentEpgText(channelViewHolder).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Dismisses the static shared popup, which may have been opened by another adapter instance or
     * by showIssuePopup.
     */
    public void dismissPopup() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * Holds the row's views, looked up once in the constructor so binding does not repeat
     * findViewById; the static getters just return the matching fields of the given holder.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberText;
        public final TextView channelNameText, currentEpgText;
        public final ProgressBar epgProgressBar;
        public final RelativeLayout epgDetailLayout;
        public final ImageView channelLogo, recordingIcon,
                lockIcon, archiveIcon, catchUpIcon, favouriteIcon;

        public ChannelViewHolder(View view) {
            super(view);
            channelNameText = view.findViewById(R.id.text_channel_name);
            currentEpgText = view.findViewById(R.id.text_current_epg_programme);
            epgProgressBar = view.findViewById(R.id.progressBar_epg);
            numberText = view.findViewById(R.id.text_num);
            epgDetailLayout = view.findViewById(R.id.relative_epg_detail);
            channelLogo = view.findViewById(R.id.channel_logo);
            catchUpIcon = view.findViewById(R.id.img_catch_up);
            favouriteIcon = view.findViewById(R.id.img_favourite);
            lockIcon = view.findViewById(R.id.img_lock);
            recordingIcon = view.findViewById(R.id.img_recording);
            archiveIcon = view.findViewById(R.id.img_archive);
        }

        public static TextView getNumberText(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.numberText;
        }

        public static ImageView getFavouriteIcon(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.favouriteIcon;
        }

        public static ImageView getLockIcon(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.lockIcon;
        }

        public static ImageView getArchiveIcon(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.archiveIcon;
        }

        public static ImageView getChannelLogo(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.channelLogo;
        }

        public static ImageView getCatchUpIcon(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.catchUpIcon;
        }

        public static TextView getCurrentEpgText(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.currentEpgText;
        }

        public static RelativeLayout getEpgDetailLayout(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.epgDetailLayout;
        }

        public static ImageView getRecordingIcon(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.recordingIcon;
        }

        public static ProgressBar getEpgProgressBar(ChannelViewHolder channelViewHolder) {
            return channelViewHolder.epgProgressBar;
        }
    }

    public final void release() {
    }

    /**
     * Opens the settings screen with the same plugin request extras as the recording-plugin branch
     * of startRecording, differing only in the reqfor value.
     */
    public final void openMxPluginSettings(ConnectionInfoModel model) {
        Intent i = new Intent(context, SettingsFragmentActivity.class);
        i.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
        i.putExtra("req_tag", 12);
        i.putExtra("connectionInfoModel", model);
        i.putExtra("reqfor", "Purple MX Plugin");
        context.startActivity(i);
    }


    /**
     * Sets selectedChannel, which defaultPlayCallback reads while building its request, then posts
     * to the same cloud URL under the same guards as sendFavouriteToServer. It does not set
     * pendingFavourite, but the callback clears that flag when the request completes.
     */
    public final void sendDefaultPlayToServer(LiveChannelModel247 liveChannelModel247) {
        selectedChannel = liveChannelModel247;
        String auth_url = remoteConfig.getCloud_recent_fav_url();
        if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
            Log.e(LOG_TAG, "sendtoserver:auth_url " + auth_url);
            Log.e(LOG_TAG, "sendtoserver:setasdefaultsendtoserverasync: " + this.defaultPlayCallback.buildRequest());
            new ApiTask(context, 11111, auth_url, null,
                    this.defaultPlayCallback)
                    .execute();
        }
    }
}
