/*
 * Turns a channel, movie or series episode into a stream URL and hands it to VideoPlayerActivity,
 * another app's player or CastManager's cast session. launchPlayer also records each launch in the
 * connection's history on a background task. Items are told apart with instanceof: a
 * LiveChannelWithEpgModel is unwrapped to its ChannelModel first, and anything that is neither a
 * channel nor a movie is cast to an episode. The rest are small device checks and the helpers of
 * the recording dialogs. Those helpers write dates, folder paths and schedules to text views,
 * preferences and the database.
 */
package io.nn.lpop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.TextView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.SeriesInfoModel;
import com.ixsalin.iptv.android.models.VodModel;

import java.text.Format;
import java.util.Calendar;
import java.util.Locale;

/** Builds stream URLs and plays them: in the app's player, in another app, or on a cast device. */
public final class PlayerLauncher {

    /**
     * Request code of the folder-tree picker; onSdPermissionResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_SD_TREE = 4010;

    private PlayerLauncher() {
    }

    /** {domain}/{kind}/{user}/{pass}/{stream}.{extension}, unless the channel carries its own link. */
    public static String buildStreamUrl(Context context, ConnectionInfoModel connectionInfo, String kind, String streamId,
                                        String extension, String linkTS, String linkM3u8) {
        if ("m3u8".equals(extension) && linkM3u8 != null && !linkM3u8.isEmpty()) return linkM3u8;
        // The TS link is returned even when m3u8 was asked for, if the m3u8 link is null or empty.
        if (linkTS != null && !linkTS.isEmpty()) return linkTS;
        return connectionInfo.getDomain_url() + "/" + kind + "/" + connectionInfo.getUsername() + "/"
                + connectionInfo.getPassword() + "/" + streamId + "." + extension;
    }

    private static String streamUrl(Context context, ConnectionInfoModel connectionInfo, BaseModel item) {
        // Unwrapping first lets an EPG row play, and be named, as its channel.
        if (item instanceof LiveChannelWithEpgModel) item = ((LiveChannelWithEpgModel) item).getLiveTVModel();
        if (item instanceof ChannelModel) {
            ChannelModel channel = (ChannelModel) item;
            // Channels of type 24_7 use the 247 path segment and all others use live; channels
            // always ask for m3u8.
            return buildStreamUrl(context, connectionInfo, "24_7".equals(channel.getChannel_type()) ? "247" : "live",
                    channel.getStream_id(), "m3u8", channel.getLinkTS(), channel.getLinkM3u8());
        }
        if (item instanceof VodModel) {
            VodModel movie = (VodModel) item;
            return buildStreamUrl(context, connectionInfo, "movie", movie.getStream_id(), movie.getContainer_extension(),
                    null, null);
        }
        // Any item that is not a channel or a movie is taken as an episode; any other type fails
        // this cast with ClassCastException.
        SeriesInfoModel.Episodes episode = (SeriesInfoModel.Episodes) item;
        // Episodes use their own id as the stream id, unlike the history, which keys them by
        // series id.
        return buildStreamUrl(context, connectionInfo, "series", episode.getId(), episode.getContainer_extension(), null, null);
    }

    private static String nameOf(BaseModel item) {
        if (item instanceof LiveChannelWithEpgModel) item = ((LiveChannelWithEpgModel) item).getLiveTVModel();
        if (item instanceof ChannelModel) return ((ChannelModel) item).getName();
        if (item instanceof VodModel) return ((VodModel) item).getName();
        return ((SeriesInfoModel.Episodes) item).getTitle();
    }

    /** Records the item in the connection's history. */
    private static void addToHistory(Context context, ConnectionInfoModel connectionInfo, BaseModel item) {
        if (item instanceof LiveChannelWithEpgModel) item = ((LiveChannelWithEpgModel) item).getLiveTVModel();
        final String id;
        final String type;
        if (item instanceof ChannelModel) {
            id = ((ChannelModel) item).getStream_id();
            type = "live";
        } else if (item instanceof VodModel) {
            id = ((VodModel) item).getStream_id();
            type = "movie";
        } else {
            // Keying by series id makes the history point at the series rather than at the single
            // episode.
            id = ((SeriesInfoModel.Episodes) item).getSeries_id();
            type = "series";
        }
        // The database write runs on a BackgroundTask, off the calling thread; the caller does not
        // wait for it.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppDatabase.getInstance(context).addRecent(connectionInfo.getUid(), id, type);
                return null;
            }
        }.execute();
    }

    private static boolean isBuiltInPlayer(String player) {
        // A null player counts as built-in, as do the default label, the system player and
        // always-ask.
        return player == null || player.equals(AppConstants.DEFAULT_PLAYER_LABEL) || player.equals(AppConstants.PLAYER_SYSTEM)
                || player.equals(AppConstants.PLAYER_ALWAYS_ASK);
    }

    /**
     * Plays a channel, movie or episode and records it in the history. A null streamUrl is built from the connection
     * and the item. A built-in player opens VideoPlayerActivity; any other player is an app's package name.
     */
    public static void launchPlayer(Context context, ConnectionInfoModel connectionInfo, BaseModel item, String player,
                                    String streamUrl, boolean fromCatchup) {
        // A given streamUrl is used as it is; only a null one is built from the connection and the
        // item.
        String url = streamUrl != null ? streamUrl : streamUrl(context, connectionInfo, item);
        // History is queued before either player starts, so it is recorded even if the launch
        // fails afterwards.
        addToHistory(context, connectionInfo, item);
        // Any value that is not a built-in choice is taken as an app's package name.
        if (!isBuiltInPlayer(player)) {
            launchExternalPlayer(context, player, url);
            return;
        }
        PlayerModel playerModel = new PlayerModel();
        playerModel.setMedia_name(nameOf(item));
        playerModel.setMedia_url(url);
        // The chosen built-in option is passed on, so VideoPlayerActivity can tell which of them
        // was picked.
        playerModel.setPlayer(player);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("player_model", playerModel);
        // The whatfrom extra tells the player activity whether this playback came from catch-up.
        intent.putExtra("whatfrom", fromCatchup ? "catchup" : "normal");
        context.startActivity(intent);
    }

    public static void castToDevice(Context context, ConnectionInfoModel connectionInfo, BaseModel item) {
        // The URL is always built from the connection and the item; unlike launchPlayer, casting
        // adds nothing to the history.
        CastManager.castSession.play(streamUrl(context, connectionInfo, item), nameOf(item));
    }

    public static void launchExternalPlayer(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        // Setting the package sends the intent to that app only; if the app is absent,
        // startActivity throws ActivityNotFoundException, so isPackageInstalled can be checked
        // first.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isLargeScreen(Context context) {
        // Masks the size bits out of screenLayout. LARGE and XLARGE count as large; SMALL, NORMAL
        // and UNDEFINED do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Profiles of a multi-profile login share the account details of their parent profile. */
    public static boolean usesParentProfile(RemoteConfigModel remoteConfig) {
        // Only the text true, in any letter case, turns the option on; a null config or any other
        // value gives false.
        return remoteConfig != null && "true".equalsIgnoreCase(remoteConfig.getMulti_profile_auto_login());
    }

    // ---- recording helpers of the recording dialogs

    /** The name without the characters that a file name can't hold. */
    public static String cleanName(String name) {
        // Replaces each of \ / : * ? " < > | with a space, then trims the ends. Example: "News:
        // 24/7" becomes "News  24 7".
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", " ").trim();
    }

    /** Asks for a date, then a time, and writes them to the target as "dd-MM-yyyy HH:mm". */
    public static void pickTime(Context context, TextView target) {
        Calendar now = Calendar.getInstance();
        // Both pickers open preset to the current moment. The picker's month is 0-based, hence
        // month + 1: month index 2 is written as 03.
        new DatePickerDialog(context, (dateView, year, month, day) ->
                new TimePickerDialog(context, (timeView, hour, minute) ->
                        target.setText(String.format(Locale.US, "%02d-%02d-%04d %02d:%02d", day, month + 1, year, hour, minute)),
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Lets the user pick the recording folder; it is stored and shown in the target. */
    public static void pickDirectory(Context context, TextView target, DialogCallbacks.FolderListener onPicked) {
        // The folder dialog starts from the path currently shown in the target.
        CustomDialogs.showStorageFolderDialog(context, target.getText().toString(), path -> {
            // The path is saved to preferences before the target and the optional listener see it.
            MyApplication.getInstance().getPrefManager().setStoragePath(path);
            target.setText(path);
            if (onPicked != null) onPicked.onFolderSelected(path);
        });
    }

    public static Format getDateFormat(Context context) {
        // Follows the device's locale and the user's date settings rather than a fixed pattern.
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static void saveSchedule(Context context, RecordingScheduleModel schedule, ConnectionInfoModel connectionInfo,
                                    boolean externalStorage) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Only the schedule is stored, on a background task, so the method returns before
                // the write finishes.
                AppDatabase.getInstance(context).saveRecordingSchedule(schedule);
                return null;
            }
        }.execute();
    }

    /** Asks the user for write access to a folder tree on removable storage. */
    public static void requestSdPermission(Activity activity) {
        // The chosen tree comes back to the activity's onActivityResult, which has to pass it on
        // to onSdPermissionResult.
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_TREE);
    }

    /** Keeps the folder tree that the user granted after requestSdPermission, for the recordings. */
    public static void onSdPermissionResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results of other requests, cancelled picks and results without a URI are all ignored.
        if (requestCode != REQUEST_SD_TREE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A persistable grant keeps read and write access to the tree across restarts; without it,
        // access ends with the activity's grant.
        activity.getContentResolver().takePersistableUriPermission(data.getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The tree URI is kept as a string in preferences for later recordings.
        MyApplication.getInstance().getPrefManager().setExternalUrl(data.getData().toString());
    }
}
