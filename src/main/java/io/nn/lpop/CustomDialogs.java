package io.nn.lpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.CategoryListActivity;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardTwelveFragment;
import com.ixsalin.iptv.android.fragments.LiveEPGFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.ixsalin.iptv.android.models.RecordingScheduleModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.receivers.OTGReceiver;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.ixsalin.iptv.android.views.FlowLayout;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * All members are static. The mutable static fields below carry state from one dialog call to the
 * next, so two of these dialogs open at the same time share them.
 */
public class CustomDialogs {
    public static final String TAG = "CustomDialogs";
    public static PendingIntent pendingIntent;
    /**
     * Last view that gained focus through a listener installed by applyFocusScale. That listener
     * reads it back on focus loss to shrink and deselect it.
     */
    public static View focusedView;
    public static OTGReceiver otgReceiver;
    public static UsbManager usbManager;
    /**
     * Scale that applyFocusScale gives a focused view, so a focused tile grows by one percent.
     * FOCUS_NORMAL_SCALE restores the size on focus loss.
     */
    public static final float FOCUS_SCALE = 1.01f;
    public static final float FOCUS_NORMAL_SCALE = 1.0f;
    public static boolean isDialogShowing = false;
    public static ArrayList<RecordingScheduleModel> recordingSchedules;
    /**
     * Within this class it is assigned only by the two start-recording dialogs, and
     * deleteRecording reads it through getCurrentContext. It stays null until one of those dialogs
     * has been opened, and after that it points at the Context of the last one.
     */
    public static Context currentContext;
    /**
     * Holds only the dialog from the latest showLoadingDialog call. dismissLoadingDialog closes
     * whatever this refers to.
     */
    public static Dialog loadingDialog;
    /**
     * Replaced on each showStorageFolderDialog call. The folder-click handler reaches it again
     * through getStorageAdapter to notify it after refilling the list.
     */
    public static StorageAdapter storageAdapter = null;
    /**
     * Public and not final. formatMillis, isTimeSlotFree and the time parsing in both recording
     * dialogs all read it at call time, so changing it changes all of them together. The pattern
     * is day-month-year with a 24-hour hour and a minute, and has no seconds.
     */
    public static String DATE_FORMAT = "dd-MM-yyyy HH:mm";
    /**
     * Built once during class initialization by calling MyApplication.getContext(), so the first
     * use of any member of this class makes that call. The value is the app's package name
     * followed by a fixed suffix.
     */
    public static final String ACTION_USB_PERMISSION = MyApplication.getContext().getPackageName() + ".otgusb.USB_PERMISSION";

    /**
     * Deletes one recording schedule by id from the database inside a BackgroundTask, and returns
     * before the delete has run. The database is looked up with getCurrentContext(), so it uses
     * the Context that the last start-recording dialog stored.
     */
    @SuppressLint("StaticFieldLeak")
    public static void deleteRecording(final long id) {
        new BackgroundTask<Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {

                AppDatabase.getInstance(getCurrentContext())
                        .deleteRecordingSchedule(id);

                return null;
            }
        }.execute();

    }


    /**
     * Asks for an EPG URL and passes it to listener.onSave. Either button closes the dialog, and
     * Cancel also reports onCancel.
     */
    public static void showM3uEpgDialog(final Context context, final DialogCallbacks.EpgListener listener) {
        UtilMethods.logDebug("m3uepg123_", "showM3uEpgDialog");
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_epg);
        final EditText epgUrl = dialog.findViewById(R.id.et_epg_url);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Focuses the URL field and raises the keyboard while the dialog is still being built,
        // before show().
        UtilMethods.focusAndShowKeyboard(context, epgUrl);
        UtilMethods.logDebug("m3uepg123_", epgUrl.getText().toString());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard was raised for epgUrl, so it is hidden before dismissal. onCancel
                // then receives a dialog that is already dismissed.
                UtilMethods.hideKeyboard(context, epgUrl);
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = epgUrl.getText().toString();
                // Only an empty string is rejected. The text is not trimmed, so a single space
                // counts as a URL and is passed on unchanged.
                if (url.length() > 0) {
                    UtilMethods.hideKeyboard(context, epgUrl);
                    if (listener != null) {
                        // onSave runs while the dialog is still showing and the dismiss follows
                        // it. If the listener dismisses the dialog itself, the second dismiss has
                        // no effect.
                        listener.onSave(dialog, url);
                    }
                    dialog.dismiss();
                } else {
                    // The dialog stays open with the error on the field until a non-empty value is
                    // entered or Cancel is pressed.
                    epgUrl.setError(context.getString(R.string.str_enter_epg_url));
                }
            }
        });

        // Stretches the window to match the parent in both directions. Every ThemeDialog dialog in
        // this class does this just before show().
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows an instruction text with OK and Cancel. Only OK reports back, through listener.onOk,
     * while Cancel closes the dialog without a callback.
     */
    public static void showInstructionDialog(Context mContext, String instruction, final DialogCallbacks.InstructionListener listener) {
        Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_xstream_multi);
        // Not cancelable, so the back key and touches outside don't close it and one of the two
        // buttons must be used.
        dialog.setCancelable(false);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Focus starts on OK, so pressing the select key straight away confirms.
        btnOk.requestFocus();
        textInstruction.setText(instruction);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Returns without doing anything when mContext is null. Otherwise it fills the header and
     * reward text from the arguments and shows a full-screen dialog that either button closes.
     */
    public static void showRewardedVideoDialog(Context mContext, String reward_header, String reward_text, final RewardedAd rewardedVideoAd) {
        if (mContext != null) {
            final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
            dialog.setContentView(R.layout.dialog_watch_rewarded_video);
            TextView textReward = dialog.findViewById(R.id.text_reward);
            TextView textHeader = dialog.findViewById(R.id.text_header);
            TextView btnWatch = dialog.findViewById(R.id.btn_watch);
            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

            textReward.setText(reward_text);
            textHeader.setText(reward_header);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }
    }

    /**
     * Shows the version message from the stored RemoteConfigModel and reports the choice through
     * listener.onRemindLater or listener.onUpdate. Each callback runs before dismissal.
     */
    public static void showVersionUpdateDialog(Context mContext, final DialogCallbacks.VersionListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        // Not cancelable, so back and outside taps don't close it. On a forced update Remind Me is
        // also hidden, which leaves Update as the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_version);
        TextView textMsg = dialog.findViewById(R.id.text_msg);
        TextView btnRemindMe = dialog.findViewById(R.id.btn_remind_me);
        TextView btnUpdate = dialog.findViewById(R.id.btn_update);
        RemoteConfigModel remoteConfigModel = MyApplication.getInstance().getPrefManager().getRemoteConfigModel();
        // With no stored config, the message keeps the layout's own text and Remind Me stays
        // visible, because the force-update check also needs a non-null model.
        if (remoteConfigModel != null) {
            textMsg.setText(remoteConfigModel.getVersion_message());
        }

        if (remoteConfigModel != null && remoteConfigModel.isVersion_force_update()) {
            btnRemindMe.setVisibility(View.GONE);
        } else {
            btnRemindMe.setVisibility(View.VISIBLE);

        }

        btnRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemindLater(dialog);
                }
                dialog.dismiss();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUpdate(dialog);
                }
                dialog.dismiss();
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // mContext must be an Activity because it is cast here. When that Activity is already
        // destroyed, show() is skipped and the dialog is never displayed.
        if (!((Activity) mContext).isDestroyed()) dialog.show();
    }

    /**
     * Handler for the clear-cache button of the channel report dialog. It closes the dialog first,
     * then asks DashboardTwelveFragment to clear the app cache with the same Context.
     */
    public static void onClearCacheClick(Dialog dialog, Context context, View view) {
        dialog.dismiss();
        DashboardTwelveFragment.clearAppCache(context);
    }

    /**
     * Guards an action behind the settings passcode from the remote config. listener.onConfirm is
     * called only after an exact match.
     */
    public static void showPasscodeDialog(final Context context, final DialogCallbacks.ConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_setting_passcode);
        final EditText etPassword = dialog.findViewById(R.id.et_password);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        // Focus starts in the password field so typing can begin at once.
        etPassword.requestFocus();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the Cancel button as the anchor view, then notifies
                // onCancel before dismissing.
                UtilMethods.hideKeyboard(context, btnCancel);
                if (listener != null) {
                    listener.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passcode = etPassword.getText().toString();
                if (!TextUtils.isEmpty(passcode)) {
                    // The comparison is exact and case-sensitive against
                    // getApp_settings_passcode(), so an extra trailing space makes it fail.
                    if (passcode.equals(MyApplication.getRemoteConfig().getApp_settings_passcode())) {
                        if (listener != null) {
                            listener.onConfirm(dialog);
                        }
                        dialog.dismiss();
                    } else {
                        // On a wrong entry it shows an error, clears the field and refocuses it so
                        // the next try starts empty. The dialog stays open.
                        etPassword.setError(context.getString(R.string.str_error_incorrect_passcode));
                        etPassword.setText("");
                        etPassword.requestFocus();
                    }
                } else {
                    // Empty input shows an error without checking the passcode.
                    etPassword.setError(context.getString(R.string.str_enter_passcode));
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Lets the user pick one of two install methods and returns the choice through
     * listener.onSelect as 1 for the first row or 2 for the second. The title and the button label
     * are replaced with fixed English text.
     */
    public static void showInstallByDialog(final Context dialogContext, final DialogCallbacks.UpdateByListener listener) {
        final Dialog dialog = new Dialog(dialogContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_update_by);
        final LinearLayout llByPlaystore = dialog.findViewById(R.id.ll_by_playstore);
        final LinearLayout llByApk = dialog.findViewById(R.id.ll_by_apk);
        TextView btnUpdate = dialog.findViewById(R.id.btn_update);
        TextView tv_title = dialog.findViewById(R.id.txtupdatetitle);
        tv_title.setText("Install By");
        btnUpdate.setText("Install Now");
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);


        // A single-element array so the click listeners can change it, where -1 means nothing has
        // been chosen yet. The two rows behave like radio buttons by clearing each other's
        // selected state.
        final int[] selected = {-1};
        llByPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llByPlaystore.setSelected(true);
                llByApk.setSelected(false);
                selected[0] = 1;
            }
        });
        llByApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llByPlaystore.setSelected(false);
                llByApk.setSelected(true);
                selected[0] = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // onCancel runs after dismissal, so the listener receives a dialog that is already
                // closed.
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no row chosen, a Toast asks for a method and the dialog stays open.
                // Otherwise the dialog is dismissed before onSelect runs.
                if (selected[0] != -1) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelect(dialog, selected[0]);
                    }
                } else {
                    Toast.makeText(dialogContext, dialogContext.getString(R.string.str_select_any_method), Toast.LENGTH_LONG).show();
                }
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Follows the same flow as the passcode dialog, but checks the entry against the parental
     * password saved in the preferences.
     */
    public static void showParentalControlDialog(final Context context, final DialogCallbacks.ConfirmListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_parental_control);
        final EditText etPassword = dialog.findViewById(R.id.et_password);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

        etPassword.requestFocus();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(context, btnCancel);
                if (listener != null) {
                    listener.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = etPassword.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    // Exact match against getParentalPassword(). If the stored value is null
                    // nothing can match, because the typed text is never null or empty at this
                    // point.
                    if (password.equals(MyApplication.getInstance().getPrefManager().getParentalPassword())) {
                        if (listener != null) {
                            listener.onConfirm(dialog);
                        }
                        dialog.dismiss();
                    } else {
                        etPassword.setError(context.getString(R.string.str_error_incorrect_parental_password));
                        etPassword.setText("");
                        etPassword.requestFocus();
                    }
                } else {
                    etPassword.setError(context.getString(R.string.str_enter_parental_password));
                    // Unlike the settings passcode dialog, the empty case also moves focus back to
                    // the field.
                    etPassword.requestFocus();
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Turns epoch milliseconds into a DATE_FORMAT string in the device's default time zone and
     * locale, dropping seconds and milliseconds, and isTimeSlotFree relies on that truncation.
     * Each call makes a new SimpleDateFormat, so no formatter instance is shared between callers.
     */
    public static String formatMillis(long timeInMillis) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return formatter.format(calendar.getTime());
    }

    /**
     * Offers four actions for a channel: clear cache, restart the app, cancel or report. Each
     * button hands off to one of the static click helpers in this class.
     */
    public static void showChannelReportDialog(final Context mContext, final DialogCallbacks.YesNoListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_channel_report_alert);
        TextView textClearData = dialog.findViewById(R.id.btn_clearcache);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView textRestartApp = dialog.findViewById(R.id.btn_restart_app);
        TextView btnYes = dialog.findViewById(R.id.btn_report_channel);

        // Clear cache and restart don't go through the listener at all. Only Cancel and Report
        // reach it, as onNo and onYes.
        textClearData.setOnClickListener(view -> onClearCacheClick(dialog, mContext, view));

        textRestartApp.setOnClickListener(view -> onRestartAppClick(dialog, mContext, view));

        btnCancel.setOnClickListener(view -> onReportCancelClick(mContext, btnCancel, listener, dialog, view));

        btnYes.setOnClickListener(view -> onReportChannelClick(listener, dialog, view));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Needs an Activity context, as showVersionUpdateDialog does, and the restart helper casts
        // it as well.
        if (!((Activity) mContext).isDestroyed()) dialog.show();
    }

    /**
     * Shows the sort choices, preselects the current one and calls sortByListener.onSort with the
     * chosen code: 1 for default, 2 for latest or recently added, 3 for A to Z and 4 for Z to A.
     * The current value is kept in the shared static CastManager.currently_selected_sort, which
     * this method first reloads from preferences based on mediatype and the calling Activity.
     */
    public static void showSortDialog(Context mContext, final DialogCallbacks.SortListener sortByListener, @Nullable String mediatype) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_sort_by);
        final LinearLayout llDefault = dialog.findViewById(R.id.ll_default);
        final LinearLayout llAtoZ = dialog.findViewById(R.id.ll_az);
        final LinearLayout llZtoA = dialog.findViewById(R.id.ll_za);
        final LinearLayout lllatest = dialog.findViewById(R.id.ll_latest);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel
        );
        TextView textlatest = dialog.findViewById(R.id.txtlatestrecentlyadded);

        // The recently-added row is made visible and relabelled only for MovieSeriesActivity.
        // Everywhere else its visibility is whatever the layout declares.
        if (mContext instanceof MovieSeriesActivity) {
            lllatest.setVisibility(View.VISIBLE);
            textlatest.setText(mContext.getResources().getString(R.string.str_recently_added));

        }
        // In the first pass, movie or series loads the general VOD or series sort order. A null,
        // empty or other type leaves the shared value as the previous call left it.
        if (mediatype != null) {
            if (!mediatype.equals("")) {
                if (mediatype.equals("movie")) {
                    CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getVodSortOrder();
                } else if (mediatype.equals("series")) {
                    CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getSeriesSortOrder();
                }
            }
        }

        UtilMethods.logDebug("currently_selecte before", String.valueOf(CastManager.currently_selected_sort));
        // The second pass overrides the first, depending on the screen. From CategoryListActivity
        // with "movie", the value first becomes getVodSortOrder() and is then replaced by
        // getCategoryMovieSort(). From LiveTVActivity with "movie", no live branch matches, so the
        // VOD order from the first pass stays.
        if (mContext instanceof CategoryListActivity && mediatype != null) {
            Log.e(TAG, "showSortingDialog: mContext isn of cat & mediatype = " + mediatype);
            if (mediatype.equals("movie")) {
                CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getCategoryMovieSort();
            } else if (mediatype.equals("series")) {
                CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getCategorySeriesSort();
            } else if (mediatype.equals("live") || mediatype.equals("epg") || mediatype.equals("catch_up")) {
                CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getCategoryLiveSort();
            } else if (mediatype.equals("24_7")) {
                CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getCategory247Sort();
            }
        } else if (mContext instanceof LiveTVActivity) {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat");
            if (mediatype != null) {
                if (mediatype.equals("live") || mediatype.equals("epg") || mediatype.equals("catch_up")) {
                    CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().getLiveSort();
                }
            }
        } else if (mContext instanceof LiveTVActivity247) {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat");
            if (mediatype != null) {
                if (mediatype.equals("24_7")) {
                    CastManager.currently_selected_sort = MyApplication.getInstance().getPrefManager().get247Sort();
                }
            }
        } else {
            Log.e(TAG, "showSortingDialog: mContext not isn of cat and LiveTVActivity");
        }
        UtilMethods.logDebug("currently_selecte after", String.valueOf(CastManager.currently_selected_sort));

        // Preselects the row for the loaded code. Any other value, such as 0, leaves every row
        // unselected.
        if (CastManager.currently_selected_sort == 3) {
            llAtoZ.setSelected(true);
        } else if (CastManager.currently_selected_sort == 4) {
            llZtoA.setSelected(true);
        } else if (CastManager.currently_selected_sort == 1) {
            llDefault.setSelected(true);
        } else if (CastManager.currently_selected_sort == 2) {
            lllatest.setSelected(true);
        }
        // Starts at 0, meaning no row has been tapped during this showing. The OK handler checks
        // it, so a preselected row that isn't tapped again produces no onSort call.
        final int[] selected = {0};
        llDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDefault.setSelected(true);
                llAtoZ.setSelected(false);
                llZtoA.setSelected(false);
                lllatest.setSelected(false);
                selected[0] = 1;
                // Each row tap also writes the shared CastManager value at once, not on OK.
                CastManager.currently_selected_sort = 1;
            }
        });
        llAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDefault.setSelected(false);
                llAtoZ.setSelected(true);
                llZtoA.setSelected(false);
                lllatest.setSelected(false);
                selected[0] = 3;
                CastManager.currently_selected_sort = 3;
            }
        });
        llZtoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDefault.setSelected(false);
                llAtoZ.setSelected(false);
                llZtoA.setSelected(true);
                lllatest.setSelected(false);
                selected[0] = 4;
                CastManager.currently_selected_sort = 4;
            }
        });
        lllatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDefault.setSelected(false);
                llAtoZ.setSelected(false);
                llZtoA.setSelected(false);
                lllatest.setSelected(true);
                selected[0] = 2;
                CastManager.currently_selected_sort = 2;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, and onSort gets the code only when a row was
                // tapped. For example, tapping A to Z and then OK calls onSort(dialog, 3).
                dialog.dismiss();
                if (sortByListener != null) {
                    Log.e(TAG, "onClick: onSortData :" + selected[0]);
                    if (selected[0] != 0) {
                        sortByListener.onSort(dialog, selected[0]);
                    }
                }

            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Flips the selected state of view. The resume dialog uses it as the click handler for its
     * remember-choice row.
     */
    public static void toggleSelected(LinearLayout view, View back) {
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    /**
     * Asks for a code, uppercases it and passes it to listener.onSubmit, while Close reports
     * onClose. It is not cancelable, so one of the two buttons must be used.
     */
    public static void showSmartTvProCodeDialog(final Context context, final DialogCallbacks.ProCodeListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_smarttvprocode);
        final EditText etCode = dialog.findViewById(R.id.et_code);
        TextView btnSubmit = dialog.findViewById(R.id.btn_submit);
        TextView btnClose = dialog.findViewById(R.id.btn_close_app);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClose(dialog);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uppercasing uses the default locale and happens before the length check, so the
                // listener always gets the uppercase form: "ab12" arrives as "AB12".
                String code = etCode.getText().toString().toUpperCase();
                if (code.length() > 0) {
                    if (listener != null) {
                        listener.onSubmit(dialog, code);
                    }
                    // The dialog is dismissed after onSubmit returns, the opposite order to Close,
                    // which dismisses first.
                    dialog.dismiss();
                } else {
                    etCode.setError(context.getString(R.string.str_enter_code));
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Shows a progress bar with a percentage label and returns the dialog so the caller can
     * dismiss it when the work ends. Before show(), listener.onSetup receives the bar and the
     * label so the caller can keep them and update the progress. Without a listener nothing here
     * ever updates them.
     */
    public static Dialog showPercentageProgressDialog(Context mContext, final DialogCallbacks.ProgressListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        // Not cancelable, so back can't close it. Only the Cancel button or the caller can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_percentage_progress);
        ProgressBar progressBar = dialog.findViewById(R.id.percentage_progressBar);
        TextView percentage = dialog.findViewById(R.id.text_progress_percentage);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

        if (listener != null) {
            listener.onSetup(dialog, progressBar, percentage);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
                dialog.dismiss();
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.show();

        return dialog;
    }

    /**
     * Asks whether to resume or start over and offers a remember-my-choice toggle. The choice goes
     * to listener.onYes for resume or onNo for start over. context must be an Activity, because
     * back finishes it.
     */
    public static void showResumeAlertDialog(final Context context, String header, String instruction, final DialogCallbacks.YesNoListener listener) {
        // Back runs the default Dialog handling, which cancels this cancelable dialog, and then
        // finishes the host Activity. Leaving the dialog with back therefore also leaves the
        // screen behind it.
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                ((Activity) context).finish();
            }
        };
        dialog.setContentView(R.layout.dialog_resume_alert);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView textHeader = dialog.findViewById(R.id.header_simple_recording);
        TextView btnResume = dialog.findViewById(R.id.btn_resume);
        TextView btnRestart = dialog.findViewById(R.id.btn_startover);
        final LinearLayout sf_linear = dialog.findViewById(R.id.sf_linear);
        TextView remember = dialog.findViewById(R.id.txt_remember);

        // The label and the row share one selected flag on sf_linear, so tapping either one
        // toggles the same remember state.
        remember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sf_linear.isSelected()) {
                    sf_linear.setSelected(false);

                } else {
                    sf_linear.setSelected(true);
                }
            }
        });

        sf_linear.setOnClickListener(view -> toggleSelected(sf_linear, view));

        textHeader.setText(header);
        textInstruction.setText(instruction);

        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(dialog);
                }

                // The listener runs first. The remembered choice is written only when the toggle
                // is on, storing the flag and the action string "startover". With the toggle off
                // nothing is written, so an earlier remembered choice is not cleared here.
                if (sf_linear.isSelected()) {
                    MyApplication.getInstance().getPrefManager().setRememberChoice(true);
                    MyApplication.getInstance().getPrefManager().setResumeAction("startover");
                }

                dialog.dismiss();
            }
        });
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onYes(dialog);
                }

                // Same as the start-over button, but stores the action string "resume".
                if (sf_linear.isSelected()) {
                    MyApplication.getInstance().getPrefManager().setRememberChoice(true);
                    MyApplication.getInstance().getPrefManager().setResumeAction("resume");
                }

                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Builds the recording dialog for a live channel with two modes. Record-now takes a number of
     * minutes and passes it to sendRecordingToPlugin, while schedule takes a start and end time
     * and saves them through PlayerLauncher.saveSchedule. It also stores mContext in
     * currentContext for deleteRecording.
     */
    public static void showStartRecordingDialog(final Context mContext, final LiveChannelModel liveChannelModel, String streamName, final String streamUrl, final ConnectionInfoModel connectionInfoModel) {
        currentContext = mContext;
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_start_recording);
        TextView textHeaderSimple = dialog.findViewById(R.id.header_simple_recording);
        TextView textHeaderSchedule = dialog.findViewById(R.id.header_schedule_recording);
        final EditText etName = dialog.findViewById(R.id.et_name);
        final EditText etDuration = dialog.findViewById(R.id.et_duration);
        final TextView textRecordingSaveLabel = dialog.findViewById(R.id.textRecordingSaveLabel);
        textRecordingSaveLabel.setVisibility(View.GONE);
        final TextView etStartTime = dialog.findViewById(R.id.et_start_time);
        final TextView etEndTime = dialog.findViewById(R.id.et_end_time);
        final LinearLayout llSchedule = dialog.findViewById(R.id.ll_schedule_recording_field);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        final TextView changeDirectory = dialog.findViewById(R.id.btn_change_directory);
        final TextView textRecordingPath = dialog.findViewById(R.id.text_recording_path);
        // A single-element array so the header click and focus listeners can switch the mode that
        // the OK handler reads later. false means record-now mode.
        final boolean[] isScheduleActive = {false};

        // The dialog starts in record-now mode, with the duration field showing and the schedule
        // fields hidden. This focus request runs before any focus listener is attached, so it
        // triggers none of them.
        textHeaderSimple.requestFocus();
        textHeaderSchedule.setSelected(false);
        textHeaderSimple.setSelected(true);
        llSchedule.setVisibility(View.GONE);
        etDuration.setVisibility(View.VISIBLE);

        // On a TV device the directory button is hidden and the path is shown as a label of up to
        // two lines, so the path can't be changed from this dialog there.
        if (PlayerLauncher.isTvDevice(mContext)) {
            textRecordingSaveLabel.setVisibility(View.VISIBLE);
            textRecordingPath.setMaxLines(2);
            textRecordingPath.setBackground(null);
            changeDirectory.setVisibility(View.GONE);
        } else {
            textRecordingSaveLabel.setVisibility(View.GONE);
        }
        // Mode switches on a click and also when a header gains focus, so moving focus onto a
        // header with the keys switches mode without a click.
        textHeaderSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textHeaderSchedule.setSelected(false);
                view.setSelected(true);
                llSchedule.setVisibility(View.GONE);
                etDuration.setVisibility(View.VISIBLE);
                isScheduleActive[0] = false;


                // The focus-down chain is rewired to skip hidden fields. In record-now mode it
                // runs from name to duration, then to the directory button, then to OK.
                etName.setNextFocusDownId(R.id.et_duration);
                etDuration.setNextFocusDownId(R.id.btn_change_directory);
                changeDirectory.setNextFocusDownId(R.id.btn_ok);
            }
        });
        textHeaderSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textHeaderSimple.setSelected(false);
                view.setSelected(true);
                llSchedule.setVisibility(View.VISIBLE);
                etDuration.setVisibility(View.GONE);
                isScheduleActive[0] = true;

                // In schedule mode, down from name goes to the start time, and right from the
                // start time goes to the end time.
                etName.setNextFocusDownId(R.id.et_start_time);
                etStartTime.setNextFocusRightId(R.id.et_end_time);
            }
        });
        textHeaderSimple.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textHeaderSchedule.setSelected(false);
                    view.setSelected(true);
                    llSchedule.setVisibility(View.GONE);
                    etDuration.setVisibility(View.VISIBLE);
                    isScheduleActive[0] = false;


                    etName.setNextFocusDownId(R.id.et_duration);
                    etDuration.setNextFocusDownId(R.id.btn_change_directory);
                    changeDirectory.setNextFocusDownId(R.id.btn_ok);
                }
            }
        });
        textHeaderSchedule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textHeaderSimple.setSelected(false);
                    view.setSelected(true);
                    llSchedule.setVisibility(View.VISIBLE);
                    etDuration.setVisibility(View.GONE);
                    isScheduleActive[0] = true;

                    etName.setNextFocusDownId(R.id.et_start_time);
                    etStartTime.setNextFocusRightId(R.id.et_end_time);
                }
            }
        });

        // isScheduleActive is still false here, so this always sets up the record-now focus chain
        // that matches the starting mode.
        if (isScheduleActive[0]) {
            etName.setNextFocusDownId(R.id.et_start_time);
            etStartTime.setNextFocusRightId(R.id.et_end_time);
        } else {
            etName.setNextFocusDownId(R.id.et_duration);
            etDuration.setNextFocusDownId(R.id.btn_change_directory);
            changeDirectory.setNextFocusDownId(R.id.btn_ok);
        }

        UtilMethods.logDebug("recording_dialog1212_name", String.valueOf(streamName));

        // The suggested file name is the cleaned stream name with every ".mp4" removed, because OK
        // adds ".mp4" again.
        streamName = PlayerLauncher.cleanName(streamName);
        UtilMethods.logDebug("recording_dialog1212_name1111", String.valueOf(streamName));
        etName.setText(streamName.replace(".mp4", ""));

        // The path is only displayed here. The OK handler reads the storage path from preferences
        // again instead of reading this label.
        String recordingPath = MyApplication.getInstance().getPrefManager().getStoragePath();
        UtilMethods.logDebug("recording_dialog1212_storage_path", String.valueOf(recordingPath));
        textRecordingPath.setText(recordingPath);

        etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickTime(mContext, etStartTime);
            }
        });
        etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickTime(mContext, etEndTime);
            }
        });
        changeDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickDirectory(mContext, textRecordingPath, null);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(mContext, btnCancel);
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                // Each run of characters other than ASCII letters, digits, & and . becomes a
                // single underscore, so "News 24/7" becomes "News_24_7". The result is empty only
                // for an empty field, because any other text leaves at least one character.
                String programName = etName.getText().toString().replaceAll("[^a-zA-Z0-9&.]+", "_");
                if (programName.length() == 0) {
                    etName.setError(mContext.getString(R.string.dialog_enter_name));
                    return;
                }
                if (isScheduleActive[0]) {

                    // The schedule checks stop at the first failure and keep the dialog open with
                    // the error on that field, in this order: empty start, empty end, start
                    // earlier than now, end earlier than start.
                    String startTime = etStartTime.getText().toString();
                    String endTime = etEndTime.getText().toString();

                    if (TextUtils.isEmpty(startTime)) {
                        etStartTime.setError(mContext.getString(R.string.dialog_enter_start_time));
                        return;
                    }
                    if (TextUtils.isEmpty(endTime)) {
                        etEndTime.setError(mContext.getString(R.string.dialog_enter_end_time));
                        return;
                    }

                    // The field text must match DATE_FORMAT for parseDateToMillis to read it.
                    long startTimeMillis = UtilMethods.parseDateToMillis(etStartTime.getText().toString(), DATE_FORMAT);
                    // A start equal to the current millisecond passes. In the next check, an end
                    // equal to the start also passes.
                    if (startTimeMillis < System.currentTimeMillis()) {
                        etStartTime.setError("Start time should be greater than current time.");
                        return;
                    }

                    long endTimeMillis = UtilMethods.parseDateToMillis(etEndTime.getText().toString(), DATE_FORMAT);
                    if (endTimeMillis < startTimeMillis) {
                        etEndTime.setError("End time should be greater than start time.");
                        return;
                    }


                    // The schedule's end time goes through LiveEPGFragment.adjustEndTime before it
                    // is stored, while the start is stored as parsed.
                    RecordingScheduleModel schedule = new RecordingScheduleModel();
                    Format formatter = PlayerLauncher.getDateFormat(mContext);
                    Log.e(TAG, "onPostExecute: before time:" + formatter.format(schedule.getEndTime()));
                    Log.e(TAG, "onPostExecute: after time:" + formatter.format(LiveEPGFragment.adjustEndTime(schedule.getEndTime())));
                    schedule.setConnection_id(liveChannelModel.getConnection_id());
                    schedule.setShowName(programName + ".mp4");
                    schedule.setChannelName(liveChannelModel.getName());
                    schedule.setStartTime(startTimeMillis);
                    schedule.setEndTime(LiveEPGFragment.adjustEndTime(endTimeMillis));
                    schedule.setUrl(streamUrl);
                    // The record path and the last saveSchedule argument both come from the stored
                    // storage path. The flag is true when that path does not begin with "/".
                    schedule.setRecordpath(MyApplication.getInstance().getPrefManager().getStoragePath());
                    schedule.setPkgname(MyApplication.getContext().getPackageName());
                    schedule.setStatus(mContext.getString(R.string.recording_panding));
                    PlayerLauncher.saveSchedule(mContext, schedule, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getStoragePath().startsWith("/"));


                    // The dialog closes only after saveSchedule is called. Failed validation
                    // returns earlier and keeps it open.
                    dialog.dismiss();
                } else {
                    // An empty duration counts as 0 and shows the duration error. Any non-zero
                    // whole number of minutes is sent along with the name plus ".mp4".
                    String minute = etDuration.getText().toString();
                    int duration = 0;
                    if (!minute.equals("")) {
                        duration = Integer.parseInt(minute);
                    }
                    if (duration != 0) {
                        sendRecordingToPlugin(mContext, programName + ".mp4", streamUrl, duration, connectionInfoModel, !(MyApplication.getInstance().getPrefManager().getStoragePath().startsWith("/")));

                        dialog.dismiss();
                    } else {
                        etDuration.setError(mContext.getString(R.string.dialog_duration_error));
                    }
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * The same two-option picker as showInstallByDialog, but the title and button text keep the
     * layout's own wording.
     */
    public static void showInstallByPlainDialog(final Context dialogContext, final DialogCallbacks.UpdateByListener listener) {
        final Dialog dialog = new Dialog(dialogContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_update_by);
        final LinearLayout llByPlaystore = dialog.findViewById(R.id.ll_by_playstore);
        final LinearLayout llByApk = dialog.findViewById(R.id.ll_by_apk);
        TextView btnUpdate = dialog.findViewById(R.id.btn_update);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

        // Stays -1 until a row is tapped. The values 1 and 2 match the codes of
        // showInstallByDialog, so one listener can serve both dialogs.
        final int[] selected = {-1};
        llByPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llByPlaystore.setSelected(true);
                llByApk.setSelected(false);
                selected[0] = 1;
            }
        });
        llByApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llByPlaystore.setSelected(false);
                llByApk.setSelected(true);
                selected[0] = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected[0] != -1) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelect(dialog, selected[0]);
                    }
                } else {
                    Toast.makeText(dialogContext, dialogContext.getString(R.string.str_select_any_method), Toast.LENGTH_LONG).show();
                }
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * A folder browser that starts at a root list labelled "/storage" and returns the displayed
     * path through listener.onFolderSelected when OK is pressed. OK is hidden at the root, so the
     * first choice must be a folder entered from it.
     */
    public static void showStorageFolderDialog(final Context context, String title, final DialogCallbacks.FolderListener listener) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_storage);

        VerticalGridView recyclerStorage = dialog.findViewById(R.id.recycler_storage);
        TextView textTitle = dialog.findViewById(R.id.text_title);
        final TextView textCurrentFolder = dialog.findViewById(R.id.text_current_folder);
        final TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);

        textTitle.setText(title);
        textCurrentFolder.setText("/storage");

        StorageManager storageManager = new StorageManager(context);
        // This list is refilled in place on every navigation, and the adapter built from it is
        // notified after each refill.
        final ArrayList<StorageManager.FolderItem> folders = storageManager.getRootFolders();


        btnOk.setVisibility(View.GONE);
        storageAdapter = new StorageAdapter(context, folders, new StorageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StorageAdapter.ViewHolder holder, int position) {
                StorageManager.FolderItem fileItem = folders.get(position);

                // The path decides between three cases. The primary external storage directory
                // opens its folders and shows OK. The entry whose path is the literal "root" goes
                // back to the root list and hides OK. Anything else is handled in the last branch.
                if (fileItem.getPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    Log.e(TAG, "onClick: if");
                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    textCurrentFolder.setText(folderPath);

                    folders.clear();

                    ArrayList<StorageManager.FolderItem> newItems = storageManager.getFolders(folderPath, false);
                    folders.addAll(newItems);
                    if (getStorageAdapter() != null) {
                        getStorageAdapter().notifyDataSetChanged();
                    }
                    btnOk.setVisibility(View.VISIBLE);
                } else if (fileItem.getPath().equals("root")) {
                    Log.e(TAG, "onClick: else if");
                    btnOk.setVisibility(View.GONE);
                    textCurrentFolder.setText("/storage");

                    folders.clear();

                    ArrayList<StorageManager.FolderItem> newItems = storageManager.getRootFolders();
                    folders.addAll(newItems);
                    if (getStorageAdapter() != null) {
                        getStorageAdapter().notifyDataSetChanged();
                    }
                } else {
                    Log.e(TAG, "onClick: else ");
                    // If a saved tree URI can be opened by DocumentFile, write access was granted
                    // earlier, so the SD permission prompt is skipped.
                    String uriString = MyApplication.getInstance().getPrefManager().getExternalUrl();
                    UtilMethods.logDebug("per123_external_uri", String.valueOf(uriString));
                    boolean is_show_pick_sd_permission = true;
                    if (uriString != null) {
                        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(uriString));
                        UtilMethods.logDebug("per123_document", String.valueOf(document));
                        if (document != null) {
                            is_show_pick_sd_permission = false;
                        }

                    }
                    UtilMethods.logDebug("per123_", String.valueOf(is_show_pick_sd_permission));

                    UtilMethods.logDebug("per123_model.getFile_path()", String.valueOf(fileItem.getPath()));

                    // A path outside primary storage without that grant, such as a removable
                    // volume, opens showSdPermissionDialog and leaves the list unchanged. Paths
                    // under primary storage, and any path once access is granted, are entered
                    // directly.
                    if (!fileItem.getPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()) && is_show_pick_sd_permission) {
                        UtilMethods.logDebug("per123_", "ifff");
                        showSdPermissionDialog(context, fileItem.getPath());
                    } else {
                        btnOk.setVisibility(View.VISIBLE);
                        String path = fileItem.getPath();
                        textCurrentFolder.setText(path);

                        folders.clear();

                        ArrayList<StorageManager.FolderItem> newItems = storageManager.getFolders(path, false);
                        folders.addAll(newItems);
                        if (getStorageAdapter() != null) {
                            getStorageAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        recyclerStorage.setLayoutManager(new LinearLayoutManager(context));
        recyclerStorage.setAdapter(storageAdapter);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Returns whatever the current-folder label shows, which is the last folder
                    // entered.
                    listener.onFolderSelected(textCurrentFolder.getText().toString());
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Closes the dialog from the latest showLoadingDialog call and does nothing when none was ever
     * shown. The reference is kept afterwards, so calling again dismisses the same dialog.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A Yes/No prompt that uses the text from the dialog_restart layout. The listener runs before
     * the dialog is dismissed.
     */
    public static void showRestartDialog(final Context mContext, DialogCallbacks.YesNoListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_restart);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(dialog);
                }
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onYes(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    // True when the given range and the range from start_time to end_time don't overlap (all shifted by one day).
    public static boolean isTimeSlotFree(long start_time, long end_time, long giventimestartMilli, long giventimeendMilli) {
        // Each of the four times is cut to the minute by formatting and reparsing with
        // DATE_FORMAT, then moved one day later. All four get the same one-day shift before they
        // are compared.
        boolean status = false;
        Boolean istimeinbetweenstartTime = null, istimeinbetweenendTime = null, isslotinsidegiventime = null;

        try {

            Date endDate = new SimpleDateFormat(DATE_FORMAT).parse(formatMillis(end_time));
            Calendar slotEnd = Calendar.getInstance();
            slotEnd.setTime(endDate);
            slotEnd.add(Calendar.DATE, 1);

            Date startDate = new SimpleDateFormat(DATE_FORMAT).parse(formatMillis(start_time));
            Calendar slotStart = Calendar.getInstance();
            slotStart.setTime(startDate);
            slotStart.add(Calendar.DATE, 1);

            Date giventime_start = new SimpleDateFormat(DATE_FORMAT).parse(formatMillis(giventimestartMilli));
            Calendar giventimestart = Calendar.getInstance();
            giventimestart.setTime(giventime_start);
            giventimestart.add(Calendar.DATE, 1);

            Date giventime_end = new SimpleDateFormat(DATE_FORMAT).parse(formatMillis(giventimeendMilli));
            Calendar giventimeend = Calendar.getInstance();
            giventimeend.setTime(giventime_end);
            giventimeend.add(Calendar.DATE, 1);

            Date givenStart = giventimestart.getTime();
            // The comparisons are strict, so ranges that only touch count as free. With a slot of
            // 10:00–11:00 and a given range of 11:00–12:00, the start 11:00 is not before 11:00,
            // the end 12:00 is not before 11:00, and 11:00 is after 10:00 so the cover check
            // fails. All three flags are false and the result is true.
            if (givenStart.after(slotStart.getTime()) && givenStart.before(slotEnd.getTime())) {
                istimeinbetweenstartTime = true;
            } else {
                istimeinbetweenstartTime = false;
            }

            Date givenEnd = giventimeend.getTime();
            if (givenEnd.after(slotStart.getTime()) && givenEnd.before(slotEnd.getTime())) {
                istimeinbetweenendTime = true;
            } else {
                istimeinbetweenendTime = false;
            }
            // A given range that starts no later and ends no earlier than the slot covers it.
            isslotinsidegiventime = !givenStart.after(slotStart.getTime()) && !givenEnd.before(slotEnd.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // A time that can't be parsed reports the slot as taken (false).
            return false;
        }
        // With a slot of 10:00–11:00, a given range of 09:00–12:00 has neither endpoint inside it
        // but covers the slot, so it returns false. All flags are always assigned by this point,
        // because the parse failure returned early, so unboxing them cannot hit null.
        if (!istimeinbetweenendTime && !istimeinbetweenstartTime && !isslotinsidegiventime) {
            // Equal ranges are not free. A given 10:00–11:00 against the same slot leaves both
            // endpoint flags false but sets the cover flag, so the method returns false.
            status = true;
        }
        return status;
    }

    /**
     * An Allow/Deny prompt. Each button dismisses the dialog first and then calls onAllow or
     * onDeny.
     */
    public static void showAskPermissionDialog(final Context mContext, final DialogCallbacks.AskPermissionListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_askpermission);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDeny(dialog);
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAllow(dialog);
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * A Yes/No prompt that is not cancelable. onNo and onYes run before dismissal.
     */
    public static void showDeclinePermissionDialog(Context mContext, final DialogCallbacks.DeclinePermissionListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_decline_permission);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(dialog);
                }
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onYes(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * An exit prompt whose No button becomes a change-provider action when a provider name is
     * stored.
     */
    public static void showExitDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_exit);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);

        final String provider_name = MyApplication.getInstance().getPrefManager().getProviderName();
        // With a stored provider name, No is relabelled. With none, it keeps the layout label and
        // only dismisses the dialog.
        if (provider_name != null) {
            btnNo.setText(context.getString(R.string.str_change_provider));
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (provider_name != null) {
                    // Clears the stored provider and then opens SplashActivity. The current
                    // Activity is left running.
                    MyApplication.getInstance().getPrefManager().setProvider(null);
                    Intent intent = new Intent(context, SplashActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the app as exited in preferences before dismissing. finishAffinity then
                // closes this Activity and those below it in the same task, so context must be an
                // Activity.
                MyApplication.getInstance().getPrefManager().setAppExited(true);
                dialog.dismiss();
                ((Activity) context).finishAffinity();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Saves the auto-boot preference before dismissing: false for No, true for Yes. Both buttons
     * then call the same onChoice, so the listener can learn the choice only by reading the
     * preference.
     */
    public static void showAutoBootDialog(final Context mContext, final DialogCallbacks.AutoBootListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_auto_boot);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().getPrefManager().setAutoBoot(false);
                dialog.dismiss();
                if (listener != null) {
                    listener.onChoice(dialog);
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().getPrefManager().setAutoBoot(true);
                dialog.dismiss();
                if (listener != null) {
                    listener.onChoice(dialog);
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


    /**
     * Confirms deleting the named item, inserting name into the string resource's format
     * placeholder with the default locale. Only OK reports back, through onDelete before
     * dismissal.
     */
    public static void showDeleteAlertDialog(final Context mContext, String name, final DialogCallbacks.DeleteListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_delete_alert);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        textInstruction.setText(String.format(mContext.getString(R.string.are_you_sure_want_to_delete_s), name));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * A message dialog with OK and Cancel that changes its window type so it can show above other
     * windows. Both buttons dismiss first and then call the listener.
     */
    public static void showNoInternetDialog(final Context mContext, String msg, final DialogCallbacks.NoInternetListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_recording_no_internet_);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        textInstruction.setText(msg);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk(dialog);
                }
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These three checks can overlap. On API 26 and above the first two both run and the
        // overlay type wins, on 23 to 25 only the first runs and TYPE_TOAST stays, and below 23
        // only the third runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * Starts an immediate recording by sending the stream to an installed recording plugin through
     * an explicit ACTION_SEND chooser. If the plugin package is not installed, it opens
     * SettingsFragmentActivity with request extras instead.
     */
    public static void sendRecordingToPlugin(Context mContext, String showName, String uri, int minute, ConnectionInfoModel connectionInfoModel, boolean ispathotgselected) {
        Log.e(TAG, "abc called : sendplugintorecordnow: ");
        if (PlayerLauncher.isPackageInstalled(mContext, CastManager.RECORDING_PLUGIN_PACKAGE)) {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            PackageManager pm = mContext.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");

            // Lists every Activity that accepts ACTION_SEND for any MIME type, and the loop keeps
            // only those whose package matches the plugin.
            List<ResolveInfo> listSharingApps = pm.queryIntentActivities(shareIntent, 0);

            for (int i = 0; i < listSharingApps.size(); i++) {


                ResolveInfo info = listSharingApps.get(i);

                String packageName = info.activityInfo.packageName;

                Log.e("Package Name", packageName);

                // This is a substring match on the package name, so any package whose name
                // contains RECORDING_PLUGIN_PACKAGE qualifies, not only an exact match.
                if (packageName.contains(CastManager.RECORDING_PLUGIN_PACKAGE)) {

                    Intent targetedShare = new Intent();

                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType("*/*");

                    // These extra keys and value types are what the receiving app is sent: the
                    // file name, the stream URL, the minutes as an int, this app's package name, a
                    // direct-record flag as the string "true", the OTG flag from DashBoardActivity
                    // and the stored storage path.
                    targetedShare.putExtra("recoding_file_name", showName);
                    targetedShare.putExtra("downloadUrl", uri);
                    targetedShare.putExtra("minute", minute);
                    targetedShare.putExtra("pkgname", mContext.getPackageName());
                    targetedShare.putExtra("getdirectrecord", "true");
                    targetedShare.putExtra("ispathotgselected", DashBoardActivity.isPathOtgSelected());
                    targetedShare.putExtra("path", MyApplication.getInstance().getPrefManager().getStoragePath());


                    // Both the component and the package are set, so each intent targets exactly
                    // one Activity.
                    targetedShare.setPackage(packageName);

                    targetedShareIntents.add(targetedShare);
                }

            }

            // With no matching Activity, only a console line is printed and nothing opens.
            if (targetedShareIntents.isEmpty()) {
                System.out.println("Do not Have Intent");
            } else {
                // The first matching intent becomes the chooser's main target and the rest go into
                // EXTRA_INITIAL_INTENTS. Removing it from the list first keeps it from being
                // offered twice, and with a single match the extra array is empty.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                mContext.startActivity(chooserIntent);
            }
        } else {
            // Opens settings with the plugin request name, a numeric tag, the connection and a
            // label passed as extras.
            Intent intent = new Intent(mContext, SettingsFragmentActivity.class);
            intent.putExtra("req_name", AppConstants.REQ_PLUGIN_NAME);
            intent.putExtra("req_tag", 12);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            intent.putExtra("reqfor", "Recording Plugin");
            mContext.startActivity(intent);
        }

    }

    /**
     * The same as showRestartDialog, but replaces the layout's message with msg.
     */
    public static void showRestartDialogWithText(final Context mContext, DialogCallbacks.YesNoListener listener, String msg) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_restart);
        TextView textExit = dialog.findViewById(R.id.text_exit);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        textExit.setText(msg);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(dialog);
                }
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onYes(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * A prompt that is not cancelable and has two actions, exit and change layout. Each one calls
     * its listener method with no arguments and then dismisses.
     */
    public static void showExitMultiscreenDialog(Context mContext, final DialogCallbacks.MultiscreenListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit_multiscreen);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnLayout = dialog.findViewById(R.id.btn_change_layout);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
                dialog.dismiss();
            }
        });
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChangeLayout();
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Restarts from SplashActivity: it dismisses the dialog, starts the splash screen and then
     * calls finishAffinity on the current context, which must be an Activity. The new Activity
     * starts before the old task's activities are finished.
     */
    public static void onRestartAppClick(Dialog dialog, Context mContext, View view) {
        dialog.dismiss();
        Intent intent = new Intent(mContext, SplashActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finishAffinity();
    }

    /**
     * Shows a loading dialog that is not cancelable, with a looping Lottie animation and a
     * message, using the default dialog theme and size instead of the full-screen ThemeDialog.
     * Each call overwrites loadingDialog, so dismissLoadingDialog reaches only the newest one, and
     * calls should be paired one to one.
     */
    public static void showLoadingDialog(Context mContext, String msg) {
        loadingDialog = new Dialog(mContext);
        loadingDialog.setContentView(R.layout.dialog_loading);
        LottieAnimationView animationView = loadingDialog.findViewById(R.id.lav_loading);
        // Infinite repeat with restart mode plays the animation again from its first frame until
        // the dialog is dismissed.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.playAnimation();
        TextView txtLoading = loadingDialog.findViewById(R.id.txt_loading);
        txtLoading.setText(msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Shows the detected device type and lets the user switch between the mobile and TV layout.
     * The layout preference is written when the dialog opens and again on each row tap, not on OK.
     * OK only calls onSelected, and Cancel dismisses without undoing anything written.
     */
    public static void showDeviceTypeDialog(Context mContext, final DialogCallbacks.DeviceTypeListener deviceTypeListener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_device_type);
        final LinearLayout llMobile = dialog.findViewById(R.id.ll_mobile);
        final LinearLayout llTv = dialog.findViewById(R.id.ll_tv);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView textInstruction = dialog.findViewById(R.id.text_ins);


        String typeName = "";
        if (PlayerLauncher.isTvDevice(mContext)) {
            MyApplication.getInstance().getPrefManager().setTvLayout(true);
            llMobile.setSelected(false);
            llTv.setSelected(true);
            typeName = mContext.getString(R.string.setting_tv_layout);
        } else {
            MyApplication.getInstance().getPrefManager().setTvLayout(false);
            MyApplication.getInstance().getPrefManager().setDeviceTypeSource("showDeviceTypeDialog");
            llMobile.setSelected(true);
            llTv.setSelected(false);
            typeName = mContext.getString(R.string.setting_mobile_layout);
        }
        // Locale.US fixes how the message is formatted, and typeName is the localized layout label
        // chosen above.
        textInstruction.setText(String.format(Locale.US, mContext.getString(R.string.str_device_type_dialog), typeName));

        llMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().getPrefManager().setTvLayout(false);
                // Only the mobile paths also record a device-type source string, and the TV paths
                // leave it unchanged.
                MyApplication.getInstance().getPrefManager().setDeviceTypeSource("showDeviceTypeDialog ll mob");
                llMobile.setSelected(true);
                llTv.setSelected(false);
            }
        });
        llTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().getPrefManager().setTvLayout(true);
                llMobile.setSelected(false);
                llTv.setSelected(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceTypeListener != null) {
                    deviceTypeListener.onSelected(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Explains that write access to path is needed. OK dismisses and calls
     * PlayerLauncher.requestSdPermission, which needs context to be an Activity, while Cancel only
     * closes.
     */
    public static void showSdPermissionDialog(final Context context, String path) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_sd_permission);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        textInstruction.setText(String.format(context.getString(R.string.dialog_ins_write_access_required_sd_card), path));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                PlayerLauncher.requestSdPermission((Activity) context);
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * A general yes/no confirmation that reuses the delete-alert layout with msg as its text.
     * Cancel maps to onNo and OK to onYes, each running before dismissal.
     */
    public static void showConfirmDialog(final Context mContext, String msg, final DialogCallbacks.YesNoListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_delete_alert);
        TextView textInstruction = dialog.findViewById(R.id.text_instruction);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        textInstruction.setText(msg);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo(dialog);
                }
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onYes(dialog);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog is fully built first but not shown when the Activity is finishing. mContext
        // must be an Activity for this check.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Cancel handler for the channel report dialog. It hides the keyboard with btnCancel as the
     * anchor, calls onNo and then dismisses.
     */
    public static void onReportCancelClick(Context mContext, TextView btnCancel, DialogCallbacks.YesNoListener listener, Dialog dialog, View view) {
        UtilMethods.hideKeyboard(mContext, btnCancel);
        if (listener != null) {
            listener.onNo(dialog);
        }
        dialog.dismiss();
    }


    /**
     * Report handler for the channel report dialog. It calls onYes and then dismisses.
     */
    public static void onReportChannelClick(DialogCallbacks.YesNoListener listener, Dialog dialog, View view) {
        if (listener != null) {
            listener.onYes(dialog);
        }
        dialog.dismiss();
    }

    /**
     * A warning prompt whose buttons dismiss and then call onNegative or onPositive. The listener
     * is called without a null check, so callers must pass one.
     */
    public static void showRefreshDataWarningDialog(final Context mContext, String msg, final DialogCallbacks.ConfirmActionListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_refreshdatawarning);
        TextView textMsg = dialog.findViewById(R.id.text_msg);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);

        textMsg.setText(msg);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNegative(dialog);
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onPositive(dialog);
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * The same two-mode recording dialog as showStartRecordingDialog, for a 24/7 channel, taking
     * the connection id and name from LiveChannelModel247. It has no TV-specific handling, so the
     * directory button, save label and path styling stay as the layout declares them on every
     * device.
     */
    public static void showStartRecording247Dialog(final Context mContext, final LiveChannelModel247 liveChannelModel247, String streamName, final String streamUrl, final ConnectionInfoModel connectionInfoModel) {
        currentContext = mContext;
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_start_recording);
        TextView textHeaderSimple = dialog.findViewById(R.id.header_simple_recording);
        TextView textHeaderSchedule = dialog.findViewById(R.id.header_schedule_recording);
        final EditText etName = dialog.findViewById(R.id.et_name);
        final EditText etDuration = dialog.findViewById(R.id.et_duration);
        final TextView etStartTime = dialog.findViewById(R.id.et_start_time);
        final TextView etEndTime = dialog.findViewById(R.id.et_end_time);
        final LinearLayout llSchedule = dialog.findViewById(R.id.ll_schedule_recording_field);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        final TextView changeDirectory = dialog.findViewById(R.id.btn_change_directory);
        final TextView textRecordingPath = dialog.findViewById(R.id.text_recording_path);
        // The mode flag shared by the header listeners and the OK handler, false for record-now
        // mode.
        final boolean[] isScheduleActive = {false};

        textHeaderSimple.requestFocus();
        textHeaderSchedule.setSelected(false);
        textHeaderSimple.setSelected(true);
        llSchedule.setVisibility(View.GONE);
        etDuration.setVisibility(View.VISIBLE);

        textHeaderSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textHeaderSchedule.setSelected(false);
                view.setSelected(true);
                llSchedule.setVisibility(View.GONE);
                etDuration.setVisibility(View.VISIBLE);
                isScheduleActive[0] = false;


                etName.setNextFocusDownId(R.id.et_duration);
                etDuration.setNextFocusDownId(R.id.btn_change_directory);
                changeDirectory.setNextFocusDownId(R.id.btn_ok);
            }
        });
        textHeaderSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textHeaderSimple.setSelected(false);
                view.setSelected(true);
                llSchedule.setVisibility(View.VISIBLE);
                etDuration.setVisibility(View.GONE);
                isScheduleActive[0] = true;

                etName.setNextFocusDownId(R.id.et_start_time);
                etStartTime.setNextFocusRightId(R.id.et_end_time);
            }
        });
        textHeaderSimple.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textHeaderSchedule.setSelected(false);
                    view.setSelected(true);
                    llSchedule.setVisibility(View.GONE);
                    etDuration.setVisibility(View.VISIBLE);
                    isScheduleActive[0] = false;


                    etName.setNextFocusDownId(R.id.et_duration);
                    etDuration.setNextFocusDownId(R.id.btn_change_directory);
                    changeDirectory.setNextFocusDownId(R.id.btn_ok);
                }
            }
        });
        textHeaderSchedule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    textHeaderSimple.setSelected(false);
                    view.setSelected(true);
                    llSchedule.setVisibility(View.VISIBLE);
                    etDuration.setVisibility(View.GONE);
                    isScheduleActive[0] = true;

                    etName.setNextFocusDownId(R.id.et_start_time);
                    etStartTime.setNextFocusRightId(R.id.et_end_time);
                }
            }
        });

        if (isScheduleActive[0]) {
            etName.setNextFocusDownId(R.id.et_start_time);
            etStartTime.setNextFocusRightId(R.id.et_end_time);
        } else {
            etName.setNextFocusDownId(R.id.et_duration);
            etDuration.setNextFocusDownId(R.id.btn_change_directory);
            changeDirectory.setNextFocusDownId(R.id.btn_ok);
        }

        UtilMethods.logDebug("recording_dialog1212_name", String.valueOf(streamName));

        streamName = PlayerLauncher.cleanName(streamName);
        UtilMethods.logDebug("recording_dialog1212_name1111", String.valueOf(streamName));
        etName.setText(streamName.replace(".mp4", ""));

        String recordingPath = MyApplication.getInstance().getPrefManager().getStoragePath();
        UtilMethods.logDebug("recording_dialog1212_storage_path", String.valueOf(recordingPath));
        textRecordingPath.setText(recordingPath);

        etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickTime(mContext, etStartTime);
            }
        });
        etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickTime(mContext, etEndTime);
            }
        });
        changeDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLauncher.pickDirectory(mContext, textRecordingPath, null);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethods.hideKeyboard(mContext, btnCancel);
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                // Cleans the name the same way as the live-channel dialog, turning each run of
                // other characters into one underscore.
                String programName = etName.getText().toString().replaceAll("[^a-zA-Z0-9&.]+", "_");
                if (programName.length() == 0) {
                    etName.setError(mContext.getString(R.string.dialog_enter_name));
                    return;
                }
                if (isScheduleActive[0]) {

                    String startTime = etStartTime.getText().toString();
                    String endTime = etEndTime.getText().toString();

                    if (TextUtils.isEmpty(startTime)) {
                        etStartTime.setError(mContext.getString(R.string.dialog_enter_start_time));
                        return;
                    }
                    if (TextUtils.isEmpty(endTime)) {
                        etEndTime.setError(mContext.getString(R.string.dialog_enter_end_time));
                        return;
                    }

                    // Parsed with DATE_FORMAT. A start before now, or an end before the start,
                    // keeps the dialog open with an error.
                    long startTimeMillis = UtilMethods.parseDateToMillis(etStartTime.getText().toString(), DATE_FORMAT);
                    if (startTimeMillis < System.currentTimeMillis()) {
                        etStartTime.setError("Start time should be greater than current time.");
                        return;
                    }

                    long endTimeMillis = UtilMethods.parseDateToMillis(etEndTime.getText().toString(), DATE_FORMAT);
                    if (endTimeMillis < startTimeMillis) {
                        etEndTime.setError("End time should be greater than start time.");
                        return;
                    }


                    RecordingScheduleModel schedule = new RecordingScheduleModel();
                    Format formatter = PlayerLauncher.getDateFormat(mContext);
                    Log.e(TAG, "onPostExecute: before time:" + formatter.format(schedule.getEndTime()));
                    Log.e(TAG, "onPostExecute: after time:" + formatter.format(LiveEPGFragment.adjustEndTime(schedule.getEndTime())));
                    schedule.setConnection_id(liveChannelModel247.getConnection_id());
                    schedule.setShowName(programName + ".mp4");
                    schedule.setChannelName(liveChannelModel247.getName());
                    schedule.setStartTime(startTimeMillis);
                    schedule.setEndTime(LiveEPGFragment.adjustEndTime(endTimeMillis));
                    schedule.setUrl(streamUrl);
                    schedule.setRecordpath(MyApplication.getInstance().getPrefManager().getStoragePath());
                    schedule.setPkgname(MyApplication.getContext().getPackageName());
                    schedule.setStatus(mContext.getString(R.string.recording_panding));
                    // Saved with the adjusted end time and the flag for a storage path not
                    // starting with "/", and the dialog then closes.
                    PlayerLauncher.saveSchedule(mContext, schedule, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getStoragePath().startsWith("/"));
                    dialog.dismiss();
                } else {
                    String minute = etDuration.getText().toString();
                    int duration = 0;
                    if (!minute.equals("")) {
                        duration = Integer.parseInt(minute);
                    }
                    // A duration of 0, which includes an empty field, shows the duration error.
                    if (duration != 0) {
                        sendRecordingToPlugin(mContext, programName + ".mp4", streamUrl, duration, connectionInfoModel, !MyApplication.getInstance().getPrefManager().getStoragePath().startsWith("/"));
                        dialog.dismiss();
                    } else {
                        etDuration.setError(mContext.getString(R.string.dialog_duration_error));
                    }
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Picks one of six multiscreen layouts, reporting FlowLayout.LAYOUT_1 through LAYOUT_6 through
     * onLayoutSelected and then dismissing. Leaving without a choice, by back or the header back
     * icon, finishes the host Activity.
     */
    public static void showXstreamLayoutDialog(final Context context, final DialogCallbacks.LayoutListener listener) {
        // Back does not call super and only finishes the Activity. It runs even though the dialog
        // is made non-cancelable below, so back doesn't cancel the dialog itself.
        final Dialog dialog = new Dialog(context, R.style.ThemeDialog) {
            @Override
            public void onBackPressed() {
                ((Activity) context).finish();
            }
        };
        dialog.setContentView(R.layout.dialog_xstream_multi_layout);
        dialog.setCancelable(false);
        ImageView btnType1 = dialog.findViewById(R.id.type_1);
        ImageView btnType2 = dialog.findViewById(R.id.type_2);
        ImageView btnType3 = dialog.findViewById(R.id.type_3);
        ImageView btnType4 = dialog.findViewById(R.id.type_4);
        ImageView btnType5 = dialog.findViewById(R.id.type_5);
        ImageView btnType6 = dialog.findViewById(R.id.type_6);
        ImageView backIcon = dialog.findViewById(R.id.header_back_icon);


        // Each tile grows slightly while it has focus, through applyFocusScale.
        applyFocusScale(btnType1);
        applyFocusScale(btnType2);
        applyFocusScale(btnType3);
        applyFocusScale(btnType4);
        applyFocusScale(btnType5);
        applyFocusScale(btnType6);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                // Finishes the Activity first and then dismisses the dialog.
                dialog.dismiss();
            }
        });

        // Focus starts on the first tile.
        btnType1.requestFocus();
        btnType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_1);
                }
                dialog.dismiss();
            }
        });
        btnType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_2);
                }
                dialog.dismiss();
            }
        });
        btnType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_3);
                }
                dialog.dismiss();
            }
        });
        btnType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_4);
                }
                dialog.dismiss();
            }
        });
        btnType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_5);
                }
                dialog.dismiss();
            }
        });
        btnType6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLayoutSelected(FlowLayout.LAYOUT_6);
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Reuses the exit layout with a custom message. No and Yes dismiss first and then call
     * onNegative or onPositive when a listener is given.
     */
    public static void showExitConfirmDialog(final Context mContext, String msg, final DialogCallbacks.ConfirmActionListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_exit);
        TextView textExit = dialog.findViewById(R.id.text_exit);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);
        TextView btnNo = dialog.findViewById(R.id.btn_no);
        textExit.setText(msg);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative(dialog);
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositive(dialog);
                }
            }
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * The adapter of the most recent storage folder dialog, or null before one has been opened.
     */
    public static StorageAdapter getStorageAdapter() {
        return storageAdapter;
    }


    /**
     * The Context stored by the last start-recording dialog, or null before either one has been
     * opened.
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Installs a focus listener that scales the view to FOCUS_SCALE when it gains focus and back
     * to FOCUS_NORMAL_SCALE when it loses it, replacing any focus listener already on the view.
     * Pending view animations are cleared in both cases.
     */
    public static void applyFocusScale(View view) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View viewFocused, boolean hasFocus) {
                if (hasFocus) {
                    viewFocused.clearAnimation();
                    // The focused view is kept in the static focusedView, which every view given
                    // this listener shares.
                    focusedView = viewFocused;
                    ViewCompat.setScaleX(viewFocused, FOCUS_SCALE);
                    ViewCompat.setScaleY(focusedView, FOCUS_SCALE);
                } else {
                    // On focus loss, it resets and deselects the view stored in focusedView rather
                    // than viewFocused. Nothing is reset when no view has gained focus yet.
                    viewFocused.clearAnimation();
                    if (focusedView != null) {
                        ViewCompat.setScaleX(focusedView, FOCUS_NORMAL_SCALE);
                        ViewCompat.setScaleY(focusedView, FOCUS_NORMAL_SCALE);
                        focusedView.setSelected(false);
                    }
                }
            }
        });
    }
}
