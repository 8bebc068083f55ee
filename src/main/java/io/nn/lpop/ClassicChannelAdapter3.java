/*
 * Renders live TV channels as cards in a RecyclerView grid and turns taps, long presses and focus
 * changes on those cards into playback, recording, favourite, archive and catch-up actions. Each
 * list item is either a plain LiveChannelModel or a LiveChannelWithEpgModel wrapper, and binding
 * unwraps it to fill the name, number, logo, status icons and current programme. A tap marks the
 * card selected and forwards it to the ChannelActionListener. A long press first loads the
 * external players in a BackgroundTask, then builds a PopupWindow menu whose text labels the click
 * handler matches back to actions. Database work sits in doInBackground and view updates in
 * onPostExecute, while server syncs go through ApiTask callbacks that read the shared
 * currentChannel and addingFavourite fields, so those fields must be set before a request is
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.ixsalin.iptv.android.activities.SplashActivity;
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
 * Every card is a ChannelViewHolder. The per-position view type and non-recyclable holders mean a
 * bound view belongs to one position for its whole life.
 */
public class ClassicChannelAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public static final String TAG = "ClassicChannelAdapter";
   /**
    * Static, so it is shared by all adapter instances. buildPopupMenu dismisses whatever menu is
    * already open before creating a new one, and dismissPopup closes it from outside.
    */
   public static PopupWindow popupWindow = null;
   public final int classicViewType = 1;
   public final int liveViewType = 2;
   public LayoutInflater inflater;
   /**
    * Holds the channel last passed to sendRecentFavToServer or sendDefaultPlayToServer. Both
    * callbacks' buildRequest read it, so each new send overwrites the channel an earlier request
    * would use.
    */
   public LiveChannelModel currentChannel;
   /**
    * Captured once when the adapter is created. The catch-up methods, the server syncs and
    * updateFavourite read this field, while buildPopupMenu fetches its own copy from MyApplication
    * each time.
    */
   public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();
   /**
    * Snapshot of the saved recording names, copied in the constructor and matched against channel
    * names in onBindViewHolder.
    */
   public List<String> recordingList;
   public Context context;
   public List<BaseModel> channelList;
   /**
    * onCreateViewHolder inflates the classic card layout only when this is true, and
    * showCurrentProgramme fills the EPG progress bar only when it is true.
    */
   public boolean fromClassic;
   public ChannelActionListener itemListener;
   public View layoutView;
   /**
    * May hold either a wrapper or a plain channel. Binding compares it by channel number, and a
    * tap replaces it only when it was already non-null.
    */
   public BaseModel currentPlayingChannel;
   /**
    * The one item view currently shown as selected. A tap clears it before selecting the tapped
    * card, so at most one card keeps the selected state from clicks.
    */
   public View selectedView;

   /**
    * Read by favouriteCallback.buildRequest to choose reqtype "add" or "del". Both callbacks reset
    * it to false when a request succeeds or fails.
    */
   public boolean addingFavourite = false;

   /**
    * Last position that gained focus, written by handleFocusChange. It stays 0 until some card is
    * focused.
    */
   public int focusedPosition;
   /**
    * The connection passed to the constructor, used by the server syncs and by the reporting check
    * in buildPopupMenu. Popup clicks instead read the host activity's own connectionInfo.
    */
   public ConnectionInfoModel connectionInfo;

   /**
    * Leaves the list, context, inflater and listener unset, so binding and the menu need an
    * adapter built with the full constructor.
    */
   public ClassicChannelAdapter3() {
   }

   /**
    * mList is kept by reference, not copied, so updateItem and updateArchiveState write straight
    * into the caller's list. The context is later cast to LiveTVActivity,
    * UniversalSearchHistoryLiveActivity or Activity depending on the action.
    */
   public ClassicChannelAdapter3(Context mContext, List<BaseModel> mList, BaseModel playingChannel, boolean mClassic, ChannelActionListener pItemListener, ConnectionInfoModel mConnectionInfoModel, View view) {
      Log.e(TAG, "ClassicChannelAdapter: called:" + mContext.getClass());
      context = mContext;
      channelList = mList;
      itemListener = pItemListener;
      layoutView = view;
      fromClassic = mClassic;
      currentPlayingChannel = playingChannel;
      inflater = LayoutInflater.from(context);
      // Copying the set into a list fixes the recording names for this adapter's lifetime.
      // Recordings saved later are only seen by a newly created adapter.
      Set<String> myset = MyApplication.getInstance().getPrefManager().getRecordingSet();
      recordingList = new ArrayList<>(myset);
      UtilMethods.logDebug("currentRecording123_", Arrays.toString(new List[]{recordingList}));
      this.connectionInfo = mConnectionInfoModel;
   }

   /**
    * Ids equal positions, so an item's id changes whenever items shift.
    */
   @Override

   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemCount() {
      return channelList.size();
   }

   /**
    * Losing focus is ignored. Gaining it records the position and posts a ChannelFocusEvent on the
    * default EventBus, so subscribers elsewhere learn which channel is focused.
    */
   private void handleFocusChange(int position, LiveChannelModel channel, View v, boolean hasFocus) {
      if (hasFocus) {
         focusedPosition = position;
         EventBus.getDefault().post(new ChannelFocusEvent(position, channel));
      }
   }

   /**
    * Returning true consumes the long click, so the card's ordinary click listener does not also
    * fire. The raw list item is passed along with the unwrapped channel so that archive and
    * catch-up actions can rebuild or reuse the wrapper.
    */
   private boolean handleLongPress(ChannelViewHolder holder, LiveChannelModel channel, int position, View v) {
      showLongPressMenu(v, holder, channel, channelList.get(position), position);
      return true;
   }

   /**
    * Probes the stored tree URI by creating a file with the video/MP2T type named "aaa", finding
    * it again and deleting it. The result is true only when creation succeeds and the
    * find-and-delete block does not throw. It is false for a null URL, a null document, a failed
    * creation or any exception during creation.
    */
   public static boolean isExternalStorageWritable(Context context) {
      boolean isWriteable = false;
      String external_url = MyApplication.getInstance().getPrefManager().getExternalUrl();
      android.util.Log.e(TAG, "checkExternalStoragewritebleornot: external_url:" + external_url);
      if (external_url != null) {
         android.util.Log.e(TAG, "checkExternalStoragewritebleornot: external_url is not null");
         DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(external_url));
         UtilMethods.logDebug("app1234_document", String.valueOf(document));
         UtilMethods.logDebug("app1234_external_url", external_url);
         if (document != null) {
            try {
               DocumentFile probeFile = document.createFile("video/MP2T", "aaa");
               UtilMethods.logDebug("app1234_apkFile", String.valueOf(probeFile));
               if (probeFile != null) {
                  android.util.Log.e(TAG, "onRequestPermissionsResult: file created");
                  try {
                     android.util.Log.e(TAG, "delete: 2");
                     // Looks the file up by the name the created file reports, which the document
                     // provider may have adjusted from the requested name.
                     DocumentFile doc = document.findFile(probeFile.getName());
                     android.util.Log.e(TAG, "delete: 3");
                     if (doc != null && doc.exists()) {
                        doc.delete();
                     }
                     // Reached even when findFile returns nothing, so writability depends on
                     // creation success, not on the delete.
                     isWriteable = true;
                  } catch (Exception ee) {
                     android.util.Log.e(TAG, "delete: 4 catch:" + ee.getMessage());
                  }
               } else {
                  android.util.Log.e(TAG, "onRequestPermissionsResult: file not created");
                  android.util.Log.e(TAG, "backgroundTask: apkfile is null");
               }
            } catch (Exception e) {
               android.util.Log.e(TAG, "onRequestPermissionsResult: catch:" + e.getMessage());
               UtilMethods.logDebug("app1234_ee1111", String.valueOf(e));
            }
         }
      }
      return isWriteable;
   }

   /**
    * viewType is ignored. Every holder is a ChannelViewHolder whose width is a sixth of
    * layoutView's measured width.
    */
   @Override
   @NonNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = null;
      if (fromClassic) {
         view = inflater.inflate(R.layout.cardview_channel_classic18, parent, false);
      }
      // The width is set here, before the holder is returned, so the card is already sized when
      // RecyclerView first lays it out.
      resizeCard(view, layoutView);
      return new ChannelViewHolder(view);
   }

   // Offers the recording plugin's share targets, passing the recording path settings along.
   public static void showRecordingPluginChooser(Context mContext) {
      // Builds one explicit ACTION_SEND intent for each share activity whose package name contains
      // the recording plugin package.
      List<Intent> targetIntents = new ArrayList<>();
      PackageManager packageManager = mContext.getPackageManager();
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("*/*");
      List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
      for (int i = 0; i < resolveInfos.size(); i++) {
         ResolveInfo info = resolveInfos.get(i);
         String packageName = info.activityInfo.packageName;
         Log.e("Package Name", packageName);
         if (packageName.contains(CastManager.RECORDING_PLUGIN_PACKAGE)) {
            Intent targetIntent = new Intent();
            targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            targetIntent.setAction(Intent.ACTION_SEND);
            targetIntent.setType("*/*");
            // The plugin receives the OTG-path flag, this app's own package name and the
            // configured storage path.
            targetIntent.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
            targetIntent.putExtra("pkgname", mContext.getPackageName());
            targetIntent.putExtra("path", MyApplication.getInstance().getPrefManager().getStoragePath());
            targetIntent.setPackage(packageName);
            targetIntents.add(targetIntent);
         }
      }
      // With no matching activity, only a console line is printed and no chooser is opened.
      if (targetIntents.isEmpty()) {
         System.out.println("Do not Have Intent");
      } else {
         // The first target becomes the chooser's main intent and the rest go in
         // EXTRA_INITIAL_INTENTS. With two matches, the first is the main intent and the second is
         // the only extra.
         Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Choose app to share");
         chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
         mContext.startActivity(chooserIntent);
      }
   }

   public static void startRecording247(LiveChannelModel247 channel, String recordingName, String streamUrl, ConnectionInfoModel connectionInfoModel, Context mContext) {
      // Without the recording plugin, the settings screen is opened for it instead (req_tag 12,
      // reqfor "Recording Plugin"). The plugin chooser is shown before the URL check, so it opens
      // even when streamUrl is null.
      if (PlayerLauncher.isPackageInstalled(mContext, CastManager.RECORDING_PLUGIN_PACKAGE)) {
         showRecordingPluginChooser(mContext);
         if (streamUrl != null) {
            // The recording dialog opens only when the storage permission is granted. Without it,
            // nothing is shown and no message appears. The context must be an Activity for this
            // cast.
            if (ContextCompat.checkSelfPermission(((Activity) mContext), SplashActivity.STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
               // A storage path containing "emulated" counts as internal storage and skips the
               // probe. Any other path is treated as external and probed with
               // isExternalStorageWritable.
               if (!MyApplication.getInstance().getPrefManager().getStoragePath().contains("emulated")) {
                  // external storage.
                  if (!isExternalStorageWritable(mContext)) {
                     // When the external location fails the probe, the default record folder under
                     // primary external storage is saved to preferences, so this and later
                     // recordings use it.
                     String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath);
                     MyApplication.getInstance().getPrefManager().setStoragePath(path);
                     CustomDialogs.showStartRecording247Dialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
                  } else {
                     CustomDialogs.showStartRecording247Dialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
                  }
               } else {
                  // internal storage.
                  CustomDialogs.showStartRecording247Dialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
               }
            }
         } else {
            Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
         }
      } else {
         Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
         intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
         intent.putExtra("req_tag", 12);
         intent.putExtra("connectionInfoModel", connectionInfoModel);
         intent.putExtra("reqfor", "Recording Plugin");
         mContext.startActivity(intent);

      }
   }

   /**
    * Follows the same flow as startRecording247 but opens the plain recording dialog, and it has
    * no storage-permission check. The plugin chooser is opened before the URL check, so it appears
    * even when streamUrl is null.
    */
   public static void startRecording(LiveChannelModel channel, String recordingName, String streamUrl, ConnectionInfoModel connectionInfoModel, Context mContext) {


      if (PlayerLauncher.isPackageInstalled(mContext, CastManager.RECORDING_PLUGIN_PACKAGE)) {
         showRecordingPluginChooser(mContext);
         if (streamUrl != null) {
            if (!MyApplication.getInstance().getPrefManager().getStoragePath().contains("emulated")) {
               // external storage.
               if (!isExternalStorageWritable(mContext)) {
                  String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getString(R.string.defaultrecordpath);
                  MyApplication.getInstance().getPrefManager().setStoragePath(path);
                  CustomDialogs.showStartRecordingDialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
               } else {
                  CustomDialogs.showStartRecordingDialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
               }
            } else {
               // internal storage.
               CustomDialogs.showStartRecordingDialog(mContext, channel, recordingName, streamUrl, connectionInfoModel);
            }

         } else {
            Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
         }
      } else {
         // Without the recording plugin, the settings screen opens with req_tag 12 and the
         // "Recording Plugin" request instead of recording.
         Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
         intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
         intent.putExtra("req_tag", 12);
         intent.putExtra("connectionInfoModel", connectionInfoModel);
         intent.putExtra("reqfor", "Recording Plugin");
         mContext.startActivity(intent);
      }
   }

   @Override
   public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
      if (holder instanceof ChannelViewHolder) {
         ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
         final LiveChannelModel channel;
         final LiveChannelWithEpgModel epgModel;
         // Items are either LiveChannelWithEpgModel, for which isEpgModel is true, or a plain
         // LiveChannelModel. Any other BaseModel fails the cast.
         if (LiveTVActivity.isEpgModel(channelList.get(position))) {
            epgModel = (LiveChannelWithEpgModel) channelList.get(position);
            channel = epgModel.getLiveTVModel();
         } else {
            epgModel = null;
            channel = ((LiveChannelModel) channelList.get(position));
         }


         channelViewHolder.channelName.setText(channel.getName());
         channelViewHolder.numText.setText(String.valueOf(channel.getNum()));

         // The recording check queries the database asynchronously. Because holders are never
         // recycled, the late result lands on the view it was started for.
         updateRecordingIcon(channel, channelViewHolder);


         UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
         // A logo is loaded only when the icon string contains "http". Otherwise Glide is not
         // called and the layout's own image stays. The placeholder and error images are the same
         // drawable.
         if (channel.getStream_icon() != null && channel.getStream_icon().contains("http")) {
            UtilMethods.logDebug("stream_icon123", String.valueOf(channel.getStream_icon()));
            RequestOptions imageOptions = new RequestOptions();
            imageOptions.placeholder(R.drawable.ic_smart_tv_svg);
            imageOptions.error(R.drawable.ic_smart_tv_svg);
            android.util.Log.e(TAG, "onBindViewHolder: mContext instance:" + context.getClass());
            Glide.with(context).load(channel.getStream_icon()).apply(imageOptions).into(channelViewHolder.channelLogo);

         }
         // recordingList is the snapshot taken in the constructor. Matching is by substring, so a
         // recording name that contains the channel name anywhere shows the icon. With no match,
         // the icon is hidden.
         channelViewHolder.catchupIcon.setVisibility(View.GONE);
         if (recordingList.size() > 0) {
            for (int i = 0; i < recordingList.size(); i++) {

               String rec_name = recordingList.get(i);
               if (rec_name.contains(channel.getName())) {
                  channelViewHolder.catchupIcon.setVisibility(View.VISIBLE);
                  break;
               }

            }
         } else {
            channelViewHolder.catchupIcon.setVisibility(View.GONE);
         }
         // Each flag branch sets visibility explicitly, so a rebind after notifyItemChanged always
         // reflects the current model.
         if (channel.isFavourite()) {
            channelViewHolder.favouriteIcon.setVisibility(View.VISIBLE);
         } else {
            channelViewHolder.favouriteIcon.setVisibility(View.GONE);
         }
         if (channel.isChannelarchive()) {
            channelViewHolder.archiveIcon.setVisibility(View.VISIBLE);
         } else {
            channelViewHolder.archiveIcon.setVisibility(View.GONE);
         }
         if (channel.isParental_control()) {
            channelViewHolder.lockIcon.setVisibility(View.VISIBLE);
         } else {
            channelViewHolder.lockIcon.setVisibility(View.GONE);
         }
         //show epg
         if (epgModel != null) {
            // A wrapper item triggers the asynchronous current-programme lookup. A plain channel
            // has no EPG, so both EPG views are hidden.
            showCurrentProgramme(epgModel, channelViewHolder);
         } else {
            channelViewHolder.epgDetail.setVisibility(View.GONE);
            channelViewHolder.programmeText.setVisibility(View.GONE);
         }
         //select curent channel in back stack
         if (currentPlayingChannel != null && (LiveTVActivity.isEpgModel(currentPlayingChannel) ? ((LiveChannelWithEpgModel) currentPlayingChannel).getLiveTVModel().getNum() :
                 ((LiveChannelModel) currentPlayingChannel).getNum()) == channel.getNum()) {
            // Matching is by channel number, with currentPlayingChannel unwrapped first when it is
            // a wrapper. For example, a playing number of 105 and a bound number of 105 select
            // this card and remember it as selectedView. When several channels share a number,
            // each is selected and the last one bound becomes selectedView.
            holder.itemView.setSelected(true);
            selectedView = holder.itemView;
         } else {
            holder.itemView.setSelected(false);
         }
         // The click first gives way to an open multiscreen: it hides it and stops there.
         // Otherwise it moves the selection to this card, updates the playing channel and notifies
         // the listener, in that order.
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (context instanceof LiveTVActivity && ((LiveTVActivity) context).isMultiscreenVisible()) {
                  ((LiveTVActivity) context).hideMultiscreen();
                  return;
               }
               if (selectedView != null) {
                  selectedView.setSelected(false);
               }
               selectedView = holder.itemView;
               if (currentPlayingChannel != null) {
                  // The wrapper is stored when there is one, so the number comparison in later
                  // binds unwraps it the same way.
                  currentPlayingChannel = epgModel != null ? epgModel : channel;
               }
               selectedView.setSelected(true);
               if (itemListener != null) {
                  // The listener receives the unwrapped channel and the position captured when
                  // this view was bound.
                  itemListener.onItemClick(holder, channel, position);
               }
            }
         });
         //add click listener
         holder.itemView.setOnLongClickListener(view -> handleLongPress(channelViewHolder, channel, position, view));
         // Focus events reuse the position and channel captured at bind time.
         holder.itemView.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(position, channel, v, hasFocus));
      }
   }

   /**
    * Each position is its own view type, and RecyclerView pools holders by type, so a holder is
    * only ever tied to one position.
    */
   @Override
   public int getItemViewType(int position) {
      return position;
   }


   /**
    * Sets the card to one sixth of m's measured width, less dpToPx(1). m must already be
    * measured: before layout its measured width is 0, and the card width comes out zero or less.
    */
   public final void resizeCard(View v, View m) {
      Log.e(TAG, "resizecard: m->" + m.getMeasuredWidth());
      Log.e(TAG, "resizecard: w->" + m.getWidth());
      // Example: a measured width of 1920 with dpToPx(1) = 2 gives 1918 / 6 = 319 px per card.
      // The float is cast to int before the division, so the remainder is dropped.
      float mWidth = m.getMeasuredWidth() - 1 * UtilMethods.dpToPx(1);
      int fin = (int) mWidth / 6;
      // The view's own LayoutParams object is changed in place. Inflating with the parent gave it
      // params, and the new width takes effect at its first layout.
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = fin;
   }//end resizecard()

   /**
    * Host callbacks. Clicks and popup player choices carry the channel and position, while
    * favourite and recent changes report only the position.
    */
   public interface ChannelActionListener {

      void onItemClick(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position);

      /**
       * withCoolNavigation is false for the default, system and always-ask player labels, and true
       * for a player chosen by its package name.
       */
      void onPopupItemSelected(RecyclerView.ViewHolder holder, LiveChannelModel channel, int position, String playerName, boolean withCoolNavigation);

      /**
       * Called only when a favourite is removed, after onFavouriteChanged has already been called
       * for the same toggle.
       */
      void onFavouriteRemoved(int position);

      void onFavouriteChanged(int position);

      void onRecentRemoved(int position);

   }

   /**
    * Holds the card's child views. Because the holder is marked non-recyclable, a BackgroundTask
    * that writes to these views later always hits the row it started for.
    */
   public static class ChannelViewHolder extends RecyclerView.ViewHolder {
      public final TextView numText;
      public final TextView channelName;
      public final TextView programmeText;
      public final ImageView favouriteIcon;
      public final ImageView channelLogo;
      public final ImageView recordingIcon;
      public final ProgressBar epgProgress;
      public final ImageView catchupIcon;
      public final ImageView lockIcon;
      public final RelativeLayout epgDetail;
      public final ImageView archiveIcon;

      public ChannelViewHolder(View v) {
         super(v);
         channelName = v.findViewById(R.id.text_channel_name);
         programmeText = v.findViewById(R.id.text_current_epg_programme);
         epgProgress = v.findViewById(R.id.progressBar_epg);
         numText = v.findViewById(R.id.text_num);
         epgDetail = v.findViewById(R.id.relative_epg_detail);
         channelLogo = v.findViewById(R.id.channel_logo);
         catchupIcon = v.findViewById(R.id.img_catch_up);
         favouriteIcon = v.findViewById(R.id.img_favourite);
         lockIcon = v.findViewById(R.id.img_lock);
         recordingIcon = v.findViewById(R.id.img_recording);
         archiveIcon = v.findViewById(R.id.img_archive);
         // Turning off recycling keeps each holder bound to one item, which the asynchronous icon
         // and EPG updates depend on.
         this.setIsRecyclable(false);
      }
   }

   /**
    * With the plugin installed, catch-up plays with it directly. Otherwise a warning dialog is
    * built, but it is shown only until the alert-shown preference is set. After that, playback
    * goes straight to the catch-up player preference.
    */
   public final void showMxPluginDialog(final ConnectionInfoModel connectionInfo, final BaseModel baseModel) {
      boolean externalpluginInstalled = PlayerLauncher.isPackageInstalled(context, CastManager.MX_PLUGIN_PACKAGE);
      if (externalpluginInstalled) {//for cloud time shift
         android.util.Log.e(TAG, "AlertUserToInstallMXplugin: else");
         playCatchupWithPlayer(connectionInfo, baseModel, CastManager.MX_PLUGIN_PACKAGE);
      } else {
         android.util.Log.e(TAG, "AlertUserToInstallMXplugin: if");
         // create dialog
         final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
         // The dialog reuses the delete-alert layout, retitled with the plugin warning, and is
         // stretched to fill the window.
         dialog.setContentView(R.layout.dialog_delete_alert);
         TextView text_instruction = dialog.findViewById(R.id.text_instruction);
         TextView btn_ok = dialog.findViewById(R.id.btn_ok);
         TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
         text_instruction.setText(context.getResources().getString(R.string.external_plugin_warning));
         // Cancel marks the alert as shown and falls back to catch-up with the preferred player.
         btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
               dialog.dismiss();
               playCatchupMedia(connectionInfo, baseModel);
            }
         });
         // OK also marks the alert as shown, then opens the settings screen so the plugin can be
         // installed.
         btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(true);
               dialog.dismiss();
               openMxPluginSettings(connectionInfo);
            }
         });
         dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         // The dialog is built even when it is not shown, and this preference alone decides
         // whether the user sees it.
         if (!MyApplication.getInstance().getPrefManager().isMxPluginAlertShown()) {
            dialog.show();
         } else {
            playCatchupMedia(connectionInfo, baseModel);
         }

      }
   }

   /**
    * Opens the same settings screen as the recording-plugin path, with req_tag 12 but a different
    * reqfor label.
    */
   public final void openMxPluginSettings(ConnectionInfoModel connectionInfoModel) {
      Intent intent = new Intent(context, SettingsFragmentActivity.class);
      intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
      intent.putExtra("req_tag", 12);
      intent.putExtra("connectionInfoModel", connectionInfoModel);
      intent.putExtra("reqfor", "Purple MX Plugin");
      context.startActivity(intent);
   }

   /**
    * Writes the archive flag to the database by connection id and stream id, sets it on the
    * channel, and builds a wrapper from baseModel, or reuses it when baseModel already is one.
    * When baseModel is null, the database and model still change but the row is not refreshed.
    */
   @SuppressLint("StaticFieldLeak")
   public final void updateArchiveState(final String method, final LiveChannelModel channel, final ChannelViewHolder channelViewHolder,
                                        final int position, BaseModel baseModel) {
      BackgroundTask<Void, Void> archiveTask = new BackgroundTask<Void, Void>() {
         private LiveChannelWithEpgModel epgModel = null;

         @Override
         public Void doInBackground(Void... params) {
            // Only "add", in any case, archives the channel. Any other method value removes it.
            if (method.equalsIgnoreCase("add")) {
               Log.e(TAG, "doInBackground: liveChannelModel" + channel);
               AppDatabase.getInstance(context).setArchive(channel.getConnection_id(), channel.getStream_id(), true, channel.getName());
               channel.setChannelarchive(true);
            } else {
               AppDatabase.getInstance(context).setArchive(channel.getConnection_id(), channel.getStream_id(), false, channel.getName());
               channel.setChannelarchive(false);
            }
            // A plain model is wrapped together with its EPG list read from the database. The
            // wrapper only signals onPostExecute and reaches the stored channel.
            if (baseModel != null) {
               LiveChannelModel liveTVModel;
               if (!LiveTVActivity.isEpgModel(baseModel)) {
                  liveTVModel = (LiveChannelModel) baseModel;
                  Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                  epgModel = new LiveChannelWithEpgModel();
                  epgModel.setLiveTVModel(liveTVModel);
                  epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
               } else {
                  epgModel = ((LiveChannelWithEpgModel) baseModel);
               }
            }
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // For a plain model, the wrapper's channel is baseModel itself. For a wrapper, it is
            // the wrapped channel. Either way, the flag is set on the object kept in the list.
            if (epgModel != null) {
               if (method.equalsIgnoreCase("add")) {
                  channelViewHolder.archiveIcon.setVisibility(View.VISIBLE);
                  epgModel.getLiveTVModel().setChannelarchive(true);
                  // The original list item goes back at the same index, not the wrapper built in
                  // doInBackground.
                  channelList.set(position, baseModel);
                  // Rebinding the row re-derives every icon from the updated model.
                  notifyItemChanged(position);
               } else {

                  epgModel.getLiveTVModel().setChannelarchive(false);
                  channelList.set(position, baseModel);
                  channelViewHolder.archiveIcon.setVisibility(View.GONE);
                  notifyItemChanged(position);
               }
            }
         }
      };
      archiveTask.execute();
   }

   public final void playOnExternalPlayer(String streamURI, String playerName) {
      // Only the host is logged, the stream address may carry account credentials.
      Log.e(TAG, "playOnExternalPlayer: url:" + (streamURI != null ? Uri.parse(streamURI).getHost() : null));
      // A null stream address is dropped without any message.
      if (streamURI != null) {
         PlayerLauncher.launchExternalPlayer(context, playerName, streamURI);
      }
   }

   /**
    * The recent row is deleted by connection id and stream id for any stream type. The
    * default-play sync starts right after the task is launched, without waiting for the deletion.
    */
   @SuppressLint("StaticFieldLeak")
   public final void removeFromRecent(final LiveChannelModel channel) {
      BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
         @Override
         public Void doInBackground(Void... params) {
            AppDatabase.getInstance(context).removeRecentStream(channel.getConnection_id(), channel.getStream_id());
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
         }
      };
      backgroundTask.execute();

      // Also stores the channel in currentChannel, which defaultPlayCallback reads when its
      // request is built.
      sendDefaultPlayToServer(channel);
   }

   public void dismissPopup() {
      if (popupWindow != null)
         popupWindow.dismiss();
   }

   /**
    * Unlike removeFromRecent, only rows of type "live" are deleted. The listener is then told the
    * position so the host can drop that row.
    */
   @SuppressLint("StaticFieldLeak")
   public final void removeRecent(final LiveChannelModel channel, final int position) {
      BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
         @Override
         public Void doInBackground(Void... params) {
            AppDatabase.getInstance(context).removeRecentStreamByType(channel.getConnection_id(), channel.getStream_id(), "live");
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (itemListener != null) {
               Log.e(TAG, "onPostExecute: lis not null ");
               itemListener.onRecentRemoved(position);
            } else {
               Log.e(TAG, "onPostExecute: lis  null ");
            }
         }
      };
      backgroundTask.execute();
   }

   /**
    * A channel counts as recording when a schedule exists for its connection id and channel name,
    * and the recording icon follows that result.
    */
   @SuppressLint("StaticFieldLeak")
   public final void updateRecordingIcon(final LiveChannelModel channel, final ChannelViewHolder channelViewHolder) {
      BackgroundTask<Void, Void> backgroundTask = new BackgroundTask<Void, Void>() {
         private boolean isRecording = false;

         @Override
         public Void doInBackground(Void... params) {
            isRecording = AppDatabase.getInstance(context).isRecordingScheduled(channel.getConnection_id(), channel.getName());
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isRecording) {
               channelViewHolder.recordingIcon.setVisibility(View.VISIBLE);
            } else {
               channelViewHolder.recordingIcon.setVisibility(View.GONE);
            }
         }
      };
      backgroundTask.execute();
   }

   /**
    * The external-player list comes from the database first. The popup is built only after that
    * load finishes, with the long-pressed view as its anchor.
    */
   @SuppressLint("StaticFieldLeak")
   public final void showLongPressMenu(final View v, final ChannelViewHolder channelViewHolder, final LiveChannelModel channel,
                                       final BaseModel baseModel, final int position) {
      BackgroundTask<Void, Void> setasplayerTask = new BackgroundTask<Void, Void>() {
         private List<ExternalPlayerModel> externalPlayers;

         @Override
         public Void doInBackground(Void... params) {
            externalPlayers = AppDatabase.getInstance(context).getExternalPlayers();
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            buildPopupMenu(v, externalPlayers, channelViewHolder, baseModel, channel, position);
         }
      };
      setasplayerTask.execute();
   }

   /**
    * The menu is a list of label strings. The click handler maps a label back to an action by
    * comparing it with the same string resources, so labels must stay distinct. Close is always
    * last. The other entries depend on remote config, the host activity, the cast session and the
    * stored external players.
    */
   public final void buildPopupMenu(View anchorView, final List<ExternalPlayerModel> mExternalList, final ChannelViewHolder channelViewHolder,
                                    final BaseModel baseModel, final LiveChannelModel channel, final int position) {

      // Any menu already open, from this adapter or another, is closed before its static reference
      // is replaced.
      if (popupWindow != null) {
         popupWindow.dismiss();
      }
      LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View dialogView = inflator.inflate(R.layout.layout_popup, null);
      int width = (int) context.getResources().getDimension(R.dimen.popup_dialog_width);
      RemoteConfigModel remoteConfigModel = MyApplication.getRemoteConfig();
      RecyclerView popupListView = dialogView.findViewById(R.id.recycler_popup);
      popupListView.setLayoutManager(new LinearLayoutManager(context));
      // The popup is created focusable, so key and back events from a remote go to it while it is
      // open.
      popupWindow = new PopupWindow(dialogView,
              width,
              ViewGroup.LayoutParams.WRAP_CONTENT, true);


      final List<String> items = new ArrayList<>();
      // Recording is offered only when the remote config's recording value is "true", ignoring
      // case.
      if (remoteConfigModel != null && remoteConfigModel.getRecording() != null && remoteConfigModel.getRecording().equalsIgnoreCase("true")) {
         items.add(context.getString(R.string.dialog_start_recording));
      }
      // The archive and favourite entries each show the toggle opposite to the channel's current
      // flag, for example "remove from favourite" for a favourite channel.
      if (channel != null) {
         if (!channel.isChannelarchive()) {
            items.add(context.getString(R.string.str_addarchive));
         } else {
            items.add(context.getString(R.string.str_removearchive));
         }
         if (channel.isFavourite()) {
            items.add(context.getString(R.string.str_remove_from_favourite));
         } else {
            items.add(context.getString(R.string.str_add_to_favourite));
         }
      }
      // Cloud time shift and cloud catch-up are offered only inside LiveTVActivity, since their
      // click branches call into it.
      if (remoteConfigModel != null && remoteConfigModel.isCloudTimeShift()) {
         if (context instanceof LiveTVActivity) {
            items.add(context.getString(R.string.str_cloud_time_shift));
         }
      }
      if (remoteConfigModel != null && remoteConfigModel.isCloudcatchup()) {
         if (context instanceof LiveTVActivity) {
            items.add(context.getString(R.string.str_cloud_catchup));
         }
      }
      // The default-channel entry appears only for the L4, L5 and L6 theme layouts.
      if (remoteConfigModel != null && remoteConfigModel.isDefault_play()) {
         if (remoteConfigModel.getTheme_default_layout().equals("L4") || remoteConfigModel.getTheme_default_layout().equals("L5") || remoteConfigModel.getTheme_default_layout().equals("L6"))
            items.add(context.getString(R.string.str_default_channel));
      }
      // Remove-from-recent is offered only when the search-history activity is in its
      // "universal_history" mode.
      if (context instanceof UniversalSearchHistoryLiveActivity) {
         if (((UniversalSearchHistoryLiveActivity) context).mediaType.equals("universal_history"))
            items.add(context.getString(R.string.longpressed_popup_remove_from_recent));
      }
      // Play-with-cast appears only while a cast session exists.
      if (CastManager.castSession != null) {
         items.add(context.getString(R.string.longpressed_popup_play_with_cast));
      }
      // External players are listed by package name. The click handler recognises them by the "."
      // a package name contains.
      if (mExternalList != null) {
         String default_player_name = MyApplication.getInstance().getPrefManager().getExternalPlayerPackage();

         for (int i = 0; i < mExternalList.size(); i++) {
            ExternalPlayerModel cModel = mExternalList.get(i);
            // The player already chosen as default is left out of the menu.
            // getExternalPlayerPackage must not return null here, since equals is called on it.
            if (!default_player_name.equals(cModel.getPlayer_package_name())) {
               items.add(cModel.getPlayer_package_name());
            }
         }
      }
      // Reporting is offered only for "portal" and "onestream" connections, judged by the
      // adapter's own connectionInfo.
      if (UtilMethods.isReportingEnabled(remoteConfigModel)) {
         if (connectionInfo.getType().equalsIgnoreCase("portal") || connectionInfo.getType().equalsIgnoreCase("onestream")) {
            items.add(context.getString(R.string.channel_reporting));
         }
      }
      // Close has no branch of its own in the click handler. Clicking it only reaches the final
      // dismiss.
      items.add(context.getString(R.string.popup_close));
      PopupListAdapter adapter = new PopupListAdapter(context, items, new PopupListAdapter.PopupItemListener() {
         @Override
         public void onItemClick(PopupListAdapter.PopupViewHolder holder, int clickedPosition) {
            // clickedPosition indexes the items list built above, so the label and not its
            // position drives the action.
            String clickText = items.get(clickedPosition);
            ConnectionInfoModel connectionInfoModel = null;
            String streamUri = null;
            //stream id as full url
            if (channel.getStream_id().contains("http")) {
               streamUri = channel.getStream_id();
            } else {
               if (context instanceof LiveTVActivity) {
                  connectionInfoModel = ((LiveTVActivity) context).connectionInfo;
               } else if (context instanceof UniversalSearchHistoryLiveActivity) {
                  connectionInfoModel = ((UniversalSearchHistoryLiveActivity) context).connectionInfo;
               }
               // Outside LiveTVActivity and UniversalSearchHistoryLiveActivity, no connection is
               // found and streamUri stays null.
               if (connectionInfoModel != null) {
                  streamUri = PlayerLauncher.buildStreamUrl(context, connectionInfoModel, "live", channel.getStream_id(), "m3u8",
                          channel.getLinkTS(), channel.getLinkM3u8());
               }
            }
            if (clickText.equals(context.getString(R.string.longpressed_popup_play))) {
               // plain play needs no action here
            } else if (clickText.equals(context.getString(R.string.dialog_start_recording))) {
               // Recording needs both an address and a connection. A channel whose stream id is
               // already a full address leaves connectionInfoModel null, so it does not reach
               // startRecording.
               if (streamUri != null) {
                  if (connectionInfoModel != null)
                     startRecording(channel, channel.getName(), streamUri, connectionInfoModel, context);
               }
            } else if (clickText.equals(context.getString(R.string.str_remove_from_favourite))) {
               updateFavourite("remove", channel, channelViewHolder, position);
            } else if (clickText.equals(context.getString(R.string.str_add_to_favourite))) {
               updateFavourite("add", channel, channelViewHolder, position);
            } else if (clickText.equals(AppConstants.DEFAULT_PLAYER_LABEL) || clickText.contains(".") || clickText.equals(AppConstants.PLAYER_SYSTEM) || clickText.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
               android.util.Log.e(TAG, "onClick: clickText:" + clickText);
               if (itemListener != null) {
                  if (clickText.equals(AppConstants.DEFAULT_PLAYER_LABEL) || clickText.equals(AppConstants.PLAYER_SYSTEM) || clickText.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                     itemListener.onPopupItemSelected(channelViewHolder, channel, position, clickText, false);
                  } else {
                     itemListener.onPopupItemSelected(channelViewHolder, channel, position, clickText, true);
                  }
               }
            } else if (clickText.equals(context.getString(R.string.longpressed_popup_play_with_cast))) {
               // Casting has the same two preconditions as recording, an address and a host
               // connection.
               if (streamUri != null) {
                  if (connectionInfoModel != null)
                     PlayerLauncher.castToDevice(context, connectionInfoModel, channel);
               }
            } else if (clickText.equals(context.getString(R.string.longpressed_popup_remove_from_recent))) {
               removeRecent(channel, position);
            } else if (clickText.equals(context.getString(R.string.str_cloud_time_shift))) {
               // Time shift needs the host connection, since the catch-up address is built from
               // its domain and credentials.
               if (context instanceof LiveTVActivity && connectionInfoModel != null) {
                  showMxPluginDialog(connectionInfoModel, baseModel);
               }
            } else if (clickText.equals(context.getString(R.string.str_cloud_catchup))) {
               if (context instanceof LiveTVActivity) {
                  // The static flag is set before the catch-up list opens, so LiveTVActivity can
                  // tell the list was requested from here.
                  LiveTVActivity.isCatchupRequested = true;
                  ((LiveTVActivity) context).showCatchupList(1);
               }

            } else if (clickText.equals(context.getString(R.string.str_default_channel))) {
               // The default-channel entry removes the channel from recents and, through
               // removeFromRecent, syncs it to the server as default play.
               removeFromRecent(channel);
            } else if (clickText.equals(context.getString(R.string.str_addarchive))) {
               updateArchiveState("add", channel, channelViewHolder, position, baseModel);
            } else if (clickText.equals(context.getString(R.string.str_removearchive))) {
               updateArchiveState("remove", channel, channelViewHolder, position, baseModel);
            } else if (clickText.equals(context.getString(R.string.channel_reporting))) {

               // The menu is closed before the report dialog opens. The second dismiss at the end
               // of the handler does nothing on an already closed window.
               popupWindow.dismiss();

               // Reporting needs the host connection and a live Activity. Otherwise an
               // unknown-error toast is shown using the application context.
               if (connectionInfoModel != null && !((Activity) context).isDestroyed()) {
                  ChannelReportDialog channelReportDialog = new ChannelReportDialog();
                  channelReportDialog.show(channel, connectionInfoModel, context);
               } else {
                  Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.str_error_unknown), Toast.LENGTH_SHORT).show();
               }
            }
            // Every click, including Close and actions that found no address, ends by closing the
            // menu.
            popupWindow.dismiss();
         }
      }
      );
      popupListView.setAdapter(adapter);
      // The menu drops down directly below the long-pressed card with no offset.
      if (popupWindow != null && anchorView != null) {
         popupWindow.showAsDropDown(anchorView, 0, 0);
      }
   }

   public final void releaseResources() {
   }

   /**
    * currentItemPos must be a valid index, or List.set throws IndexOutOfBoundsException. The row
    * is then rebound from the new model.
    */
   public void updateItem(BaseModel baseModel, int currentItemPos) {
      channelList.set(currentItemPos, baseModel);
      notifyItemChanged(currentItemPos);
   }


   /**
    * Loads the account's user info and the channel's EPG, then plays the first programme whose end
    * time is still ahead as a timeshift stream. The preferred catch-up player decides whether
    * playback is internal or external. Missing user info, wrapper or EPG entries end with only a
    * log line.
    */
   @SuppressLint("StaticFieldLeak")
   public void playCatchupMedia(final ConnectionInfoModel connectionInfo, final BaseModel baseModel) {

      BackgroundTask<Void, Void> getXstreamTask = new BackgroundTask<Void, Void>() {
         private LiveChannelWithEpgModel epgModel = null;
         private String streamUrl = null;
         private XstreamUserInfoModel userInfo;

         @Override
         public void onPreExecute() {
            super.onPreExecute();
         }

         @Override
         public Void doInBackground(Void... params) {
            // Remote config decides whether user info is keyed by the parent profile id or by the
            // connection's own uid.
            if (PlayerLauncher.usesParentProfile(remoteConfig)) {
               userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getParent_profile_id());
            } else {
               userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getUid());
            }
            UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));
            // A plain channel is wrapped with its EPG list from the database. An existing wrapper
            // is used as it is.
            if (baseModel != null) {
               LiveChannelModel liveTVModel;
               if (!LiveTVActivity.isEpgModel(baseModel)) {
                  liveTVModel = (LiveChannelModel) baseModel;
                  Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                  epgModel = new LiveChannelWithEpgModel();
                  epgModel.setLiveTVModel(liveTVModel);
                  epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
               } else {
                  epgModel = ((LiveChannelWithEpgModel) baseModel);
               }
            }
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both the wrapper and the user info are needed, since the start time is formatted in
            // the account's timezone.
            if (epgModel != null && userInfo != null) {
               android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 1");
               LiveChannelModel liveTVModel = epgModel.getLiveTVModel();
               // An empty or null EPG list plays nothing.
               if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                  android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                  // count ensures only the first entry, in list order, with an end time after now
                  // is played. Later matches only log.
                  int count = 0;
                  for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                     android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                     EPGModel epg = epgModel.getEpg_list().get(i);
                     if (epg.getEnd_time() > System.currentTimeMillis()) {
                        android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                        if (count == 0) {
                           count++;
                           long start_milli = epg.getStart_time();
                           long end_milli = epg.getEnd_time();
                           // A start or end of -1 skips playback for that entry, and because count
                           // is already 1, no later entry is tried.
                           if (start_milli != -1 && end_milli != -1) {
                              String startTime;
                              long duration;
                              // Duration is in whole minutes. For example, a programme from 20:00
                              // to 21:30 spans 5,400,000 ms, and 5,400,000 / 60000 = 90.
                              duration = (end_milli - start_milli) / 60000;
                              // The start is formatted in the user's timezone.
                              startTime = UtilMethods.formatTime(start_milli, userInfo.getTimezone());
                              UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                              UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epg.getProgramme_title()));
                              UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                              UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                              String default_player_name = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                              if (connectionInfo != null) {
                                 android.util.Log.e(TAG, "onPostExecute: 123" + default_player_name);
                                 // The timeshift address joins the connection domain, username,
                                 // password, stream id, formatted start and duration as query
                                 // parameters.
                                 streamUrl = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfo.getUsername() + "&password=" + connectionInfo.getPassword() + "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;
                                 // The default, system and always-ask labels play inside
                                 // VideoPlayerActivity. Any other preference value is treated as
                                 // an external player package.
                                 if (default_player_name.equals(AppConstants.DEFAULT_PLAYER_LABEL) || default_player_name.equals(AppConstants.PLAYER_SYSTEM) || default_player_name.equals(AppConstants.PLAYER_ALWAYS_ASK)) {
                                    // the password is masked in the logged address
                                    UtilMethods.logDebug("catchplay12_url", String.valueOf(streamUrl).replace("&password=" + connectionInfo.getPassword(), "&password=***"));
                                    PlayerModel playerModel = new PlayerModel();
                                    playerModel.setMedia_name(liveTVModel.getName());
                                    playerModel.setMedia_url(streamUrl);
                                    playerModel.setPlayer(default_player_name);
                                    playerModel.setUser_agent(liveTVModel.getUser_agent());
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    intent.putExtra("player_model", playerModel);
                                    intent.putExtra("whatfrom", "catchup");
                                    // The connection travels to the player as a Gson JSON string
                                    // inside a nested bundle, next to the stream id and the
                                    // "catchup" origin tag.
                                    Bundle bundle = new Bundle();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(connectionInfo);
                                    bundle.putString("connectionInfoModel1", json);
                                    intent.putExtra("bundledata", bundle);
                                    intent.putExtra("Stream_ids", liveTVModel.getStream_id());
                                    context.startActivity(intent);
                                 } else {
                                    android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                    playOnExternalPlayer(streamUrl, default_player_name);
                                 }
                              } else {
                                 android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                              }
                           } else {
                              android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                           }

                        } else {
                           android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                        }
                     } else {
                        android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                     }
                  }
               } else {
                  android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
               }
            } else {
               android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
            }
         }
      };
      getXstreamTask.execute();
   }


   /**
    * The channel and add flag are stored in fields because favouriteCallback.buildRequest reads
    * them. They must therefore be set before the request is built.
    */
   public final void sendRecentFavToServer(boolean mAdd, final LiveChannelModel channel) {
      // Both fields must be set before any request is built, because
      // favouriteCallback.buildRequest reads them.
      currentChannel = channel;
      addingFavourite = mAdd;
      String auth_url = remoteConfig.getCloud_recent_fav_url();
      // The sync runs only when the remote config supplies a non-empty URL and the adapter has a
      // connection.
      if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
         Log.e(TAG, "sendtoserver:auth_url " + auth_url);
         // The log line itself calls buildRequest, which reads currentChannel and connectionInfo
         // set earlier.
         Log.e(TAG, "sendtoserver:checkAccountStatus " + favouriteCallback.buildRequest());
         new ApiTask(context, 11111, auth_url, null, favouriteCallback).execute();
      }

   }


   //==============================favourite===============
   @SuppressLint("StaticFieldLeak")
   public final void updateFavourite(final String method, final LiveChannelModel channel, final ChannelViewHolder channelViewHolder, final int position) {

      // Writes the favourite flag to the database by connection id and stream id and sets it on
      // the channel. onPostExecute then updates the icon, notifies the listener and posts a
      // ChannelUpdateEvent. The cloud sync below starts right after the task is launched, not
      // after it completes.
      BackgroundTask<Void, Void> favouriteTask = new BackgroundTask<Void, Void>() {

         @Override
         public Void doInBackground(Void... params) {
            // Only "add", in any case, marks a favourite. Any other value unmarks it.
            if (method.equalsIgnoreCase("add")) {
               Log.e(TAG, "doInBackground: liveChannelModel" + channel);
               AppDatabase.getInstance(context).setFavourite(channel.getConnection_id(), channel.getStream_id(), true, channel.getName());

               channel.setFavourite(true);
            } else {
               AppDatabase.getInstance(context).setFavourite(channel.getConnection_id(), channel.getStream_id(), false, channel.getName());

               channel.setFavourite(false);
            }
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (method.equalsIgnoreCase("add")) {
               channelViewHolder.favouriteIcon.setVisibility(View.VISIBLE);
            } else {
               channelViewHolder.favouriteIcon.setVisibility(View.GONE);
            }
            // onFavouriteChanged is called for every toggle, and onFavouriteRemoved is added only
            // when the channel is unmarked.
            if (itemListener != null) {
               itemListener.onFavouriteChanged(position);
            }
            if (itemListener != null && !method.equalsIgnoreCase("add")) {
               Log.e(TAG, "onPostExecute: lis not null ");
               itemListener.onFavouriteRemoved(position);
            } else {
               Log.e(TAG, "onPostExecute: lis  null ");
            }
            // A ChannelUpdateEvent is posted on every toggle so that other subscribers can refresh
            // their channel data.
            EventBus.getDefault().post(new ChannelUpdateEvent());
         }
      };
      favouriteTask.execute();

      if (remoteConfig != null) {
         // The sync needs the cloud flag to equal "true" exactly, with matching case, unlike the
         // recording check in the menu.
         if (remoteConfig.getCloud_recent_fav() != null && remoteConfig.getCloud_recent_fav().equals("true")) {
            sendRecentFavToServer(method.equalsIgnoreCase("add"), channel);
         }
      }
   }


   /**
    * Finds the first EPG entry whose end time is after now and shows its title. In classic mode it
    * also shows how far through that programme the current time is. With no such entry, both EPG
    * views are hidden.
    */
   @SuppressLint("StaticFieldLeak")
   public final void showCurrentProgramme(final LiveChannelWithEpgModel epgModel, final ChannelViewHolder channelViewHolder) {
      BackgroundTask<Void, Void> epgTask = new BackgroundTask<Void, Void>() {
         private EPGModel currentEpg;


         @Override
         public Void doInBackground(Void... params) {
            // A null EPG list leaves currentEpg null, which hides the EPG views.
            if (epgModel.getEpg_list() != null) {
               for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                  EPGModel epg = epgModel.getEpg_list().get(i);
                  // The first entry in list order that has not yet ended counts as the current
                  // programme.
                  if (epg.getEnd_time() > System.currentTimeMillis()) {
                     currentEpg = epg;
                     break;
                  }
               }
            }
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (currentEpg != null) {
               channelViewHolder.programmeText.setText(currentEpg.getProgramme_title());

               // The title is shown only while LiveTVActivity displays its full-screen fragment,
               // and it is hidden otherwise.
               if (context instanceof LiveTVActivity && ((LiveTVActivity) context).currentFragment instanceof LiveFullScreenFragment) {
                  channelViewHolder.programmeText.setVisibility(View.VISIBLE);
               } else {
                  channelViewHolder.programmeText.setVisibility(View.GONE);
               }

               if (fromClassic) {
                  long startTime = currentEpg.getStart_time();
                  long endTime = currentEpg.getEnd_time();
                  // For example, a programme from 20:00 to 21:00 viewed at 20:15 gives a max of
                  // 3,600,000 and a progress of 900,000, so the bar shows a quarter.
                  long progress = System.currentTimeMillis() - startTime;
                  long duration = endTime - startTime;
                  // Casting the millisecond values to int keeps them exact only up to
                  // 2,147,483,647 ms, about 24.8 days.
                  channelViewHolder.epgProgress.setMax((int) duration);
                  channelViewHolder.epgProgress.setProgress((int) progress);

                  channelViewHolder.epgDetail.setVisibility(View.VISIBLE);
               }
            } else {
               channelViewHolder.epgDetail.setVisibility(View.GONE);
               channelViewHolder.programmeText.setVisibility(View.GONE);
            }

         }
      };
      epgTask.execute();
   }

   public final void sendDefaultPlayToServer(LiveChannelModel channel) {
      // Only the channel is stored here; defaultPlayCallback reads it when building the request.
      currentChannel = channel;
      // Uses the same cloud URL and the same preconditions as the favourite sync.
      String auth_url = remoteConfig.getCloud_recent_fav_url();
      if (auth_url != null && !auth_url.equals("") && remoteConfig != null && connectionInfo != null) {
         Log.e(TAG, "sendtoserver:auth_url " + auth_url);
         Log.e(TAG, "sendtoserver:setasdefaultsendtoserverasync: " + defaultPlayCallback.buildRequest());
         new ApiTask(context, 11111, auth_url, null, defaultPlayCallback).execute();
      }

   }

   /**
    * Returns 0 until a card first gains focus.
    */
   public int getFocusedPosition() {
      return focusedPosition;
   }

   /**
    * Builds the favourite sync request from the remote config name, the adapter's connection and
    * currentChannel. The stream id is sent with a "favorite_" prefix, and the add or delete choice
    * comes from addingFavourite. Success and error both reset addingFavourite, and the remaining
    * hooks do nothing.
    */
   public ApiCallback favouriteCallback = new ApiCallback() {
      @Override
      public void onError(String error, int errorCode) {
         Log.e(TAG, "onError: called");
         addingFavourite = false;
      }

      @Override
      public void onResult(String message) {

      }

      @Override
      public void onSuccess() {
         Log.e(TAG, "onSuccess: called");
         addingFavourite = false;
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
                 .addParam("stream_type", currentChannel.getStream_type())
                 .addParam("connectionId", String.valueOf(currentChannel.getConnection_id()))
                 .addParam("stream_id", "favorite_" + currentChannel.getStream_id())
                 .addParam("series_id", "")
                 .addParam("operation", "")
                 .addParam("id", "")
                 .addParam("reqtype", addingFavourite ? "add" : "del")
                 .build();
      }

      @Override
      public void onStream(@Nullable InputStream inStream) {

      }

      @Override
      public void onStart() {

      }

      @Override
      public HashMap<String, String> getHeaders() {
         return null;
      }
   };
   /**
    * Same request shape as favouriteCallback, but with type "defaultplay", a "defaultplay_" stream
    * id prefix, fav "false" and reqtype always "add". It resets addingFavourite on completion even
    * though it never reads it.
    */
   public ApiCallback defaultPlayCallback = new ApiCallback() {
      @Override
      public void onError(String error, int errorCode) {
         Log.e(TAG, "onError: called");
         addingFavourite = false;
      }

      @Override
      public void onResult(String message) {

      }

      @Override
      public void onSuccess() {
         Log.e(TAG, "onSuccess: called");
         addingFavourite = false;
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
      public void onStream(@Nullable InputStream inStream) {

      }

      @Override
      public void onStart() {

      }

      @Override
      public HashMap<String, String> getHeaders() {
         return null;
      }
   };

   /**
    * Follows the same lookup and first-current-programme selection as playCatchupMedia, but always
    * plays the timeshift address in the external player named by player_name. The catch-up player
    * preference is only logged here.
    */
   @SuppressLint("StaticFieldLeak")
   public void playCatchupWithPlayer(final ConnectionInfoModel connectionInfo, final BaseModel baseModel, String player_name) {

      BackgroundTask<Void, Void> getXstreamTask = new BackgroundTask<Void, Void>() {
         private LiveChannelWithEpgModel epgModel = null;
         private String streamUrl = null;
         private XstreamUserInfoModel userInfo;

         @Override
         public void onPreExecute() {
            super.onPreExecute();
         }

         @Override
         public Void doInBackground(Void... params) {
            // The user-info key depends on remote config, exactly as in playCatchupMedia.
            if (PlayerLauncher.usesParentProfile(remoteConfig)) {
               userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getParent_profile_id());
            } else {
               userInfo = AppDatabase.getInstance(context).getXstreamUserInfo(connectionInfo.getUid());
            }
            UtilMethods.logDebug("catchplay12_xstreamUserInfoModel", String.valueOf(userInfo));
            if (baseModel != null) {
               LiveChannelModel liveTVModel;
               if (!LiveTVActivity.isEpgModel(baseModel)) {
                  liveTVModel = (LiveChannelModel) baseModel;
                  Log.e(TAG, "setLiveTVInfoBar: liveTVModel" + liveTVModel.toString());
                  epgModel = new LiveChannelWithEpgModel();
                  epgModel.setLiveTVModel(liveTVModel);
                  epgModel.setEpg_list(AppDatabase.getInstance(context).getEpgForChannel(liveTVModel.getEpg_channel_id(), -1, -1));
               } else {
                  epgModel = ((LiveChannelWithEpgModel) baseModel);
               }
            }
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (epgModel != null && userInfo != null) {
               android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 1");
               LiveChannelModel liveTVModel = epgModel.getLiveTVModel();
               if (epgModel.getEpg_list() != null && epgModel.getEpg_list().size() > 0) {
                  android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 2");
                  int count = 0;
                  for (int i = 0; i < epgModel.getEpg_list().size(); i++) {
                     android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 3");
                     EPGModel epg = epgModel.getEpg_list().get(i);
                     if (epg.getEnd_time() > System.currentTimeMillis()) {
                        android.util.Log.e(TAG, "onPostExecute: playCatchupMedia 4");
                        if (count == 0) {
                           count++;
                           long start_milli = epg.getStart_time();
                           long end_milli = epg.getEnd_time();
                           if (start_milli != -1 && end_milli != -1) {
                              String startTime;
                              long duration;
                              duration = (end_milli - start_milli) / 60000;
                              startTime = UtilMethods.formatTime(start_milli, userInfo.getTimezone());
                              UtilMethods.logDebug("catchplay12_start_milli", String.valueOf(start_milli));
                              UtilMethods.logDebug("catchplay12_getProgramme_title", String.valueOf(epg.getProgramme_title()));
                              UtilMethods.logDebug("catchplay12_duration", String.valueOf(duration));
                              UtilMethods.logDebug("catchplay12_startTime", String.valueOf(startTime));

                              String default_player_name = MyApplication.getInstance().getPrefManager().getCatchupPlayer();
                              if (connectionInfo != null) {
                                 android.util.Log.e(TAG, "onPostExecute: 123" + default_player_name);
                                 // The address has the same shape as in playCatchupMedia: domain,
                                 // credentials, stream id, start in the user's timezone, and
                                 // duration in minutes.
                                 streamUrl = connectionInfo.getDomain_url() + "/streaming/timeshift.php?username=" + connectionInfo.getUsername() + "&password=" + connectionInfo.getPassword() + "&stream=" + liveTVModel.getStream_id() + "&start=" + startTime + "&duration=" + duration;

                                 android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 7");
                                 // A null address is impossible at this point, so
                                 // playOnExternalPlayer always hands it to the launcher.
                                 playOnExternalPlayer(streamUrl, player_name);
                              } else {
                                 android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 6");
                              }

                           } else {
                              android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 5");
                           }

                        } else {
                           android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 4");
                        }
                     } else {
                        android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 3");
                     }
                  }
               } else {
                  android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 2");
               }
            } else {
               android.util.Log.e(TAG, "onPostExecute: playCatchupMedia else 1");
            }
         }
      };
      getXstreamTask.execute();
   }

}
