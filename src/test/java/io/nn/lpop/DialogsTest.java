/*
 * Opens each CustomDialogs dialog from a plain AppCompatActivity and checks its texts, which
 * listener method each button calls, whether the dialog closes, and what is stored in the
 * "app_settings" preferences. Listeners are dynamic proxies made by listener(); they log each
 * call's method name and non-view arguments into the static calls list that setUp clears. press
 * and refuses compare that list with what a button should produce. dialog() picks the newest
 * dialog still showing, so the view helpers act on the dialog just opened even while closed ones
 * stay in ShadowDialog's list. click idles the main looper, so posted work runs before the checks.
 * Two static helpers, formatMillis and isTimeSlotFree, are checked last without any dialog.
 */
package io.nn.lpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.CategoryListActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.views.FlowLayout;
import com.media.fouru.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The dialogs of CustomDialogs shown from a plain activity: their buttons, listener calls and stored settings. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Static so the proxy handler can write to it. It is cleared before each test and after each
     * press, so it only holds the calls of the current step.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Unlike calls, this keeps views and dialogs, so a test can check the exact widgets a listener
     * was given.
     */
    static Object[] lastArgs;

    AppCompatActivity activity;

    @Before
    public void setUp() {
        calls.clear();
        // Each test gets a new activity, so finishing one in a test does not affect the next.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A listener that writes each call, with its values other than dialogs and views, to calls. */
    static <T> T listener(Class<T> type) {
        // The handler returns null for every method, so it only fits listener methods that return
        // void or an object; a primitive return type would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            if (args != null) {
                // args is null for methods without parameters. Dialogs and views are left out so
                // the log stays stable: a call carrying a dialog and the int 2 is logged as
                // "onSelect 2".
                for (Object arg : args) if (!(arg instanceof Dialog || arg instanceof View)) call.append(' ').append(arg);
            }
            calls.add(call.toString());
            lastArgs = args;
            return null;
        }));
    }

    /** The newest dialog still open, else the newest one. */
    static Dialog dialog() {
        // The shadow keeps closed dialogs in its list, so the search runs from the end for one
        // still showing, and falls back to the latest dialog only when all are closed.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return ShadowDialog.getLatestDialog();
    }

    static View view(int id) {
        return dialog().findViewById(id);
    }

    static void click(int id) {
        view(id).performClick();
        // Idling runs what the click posted, such as a dismiss or a listener call, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks the button, checks the listener calls it made and that it closed the dialog. */
    static void press(int id, String... expected) {
        // Taken before the click: once the dialog closes, dialog() could return a different
        // dialog.
        Dialog dialog = dialog();
        click(id);
        // With no expected names, this asserts that the button called no listener method at all.
        assertEquals(Arrays.asList(expected), calls);
        assertFalse(dialog.isShowing());
        calls.clear();
    }

    /** With the field's text, the button leaves the dialog open, calls nothing and shows the message on the field. */
    static void refuses(int button, int field, String fieldText, String message) {
        type(field, fieldText);
        click(button);
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(message, String.valueOf(((TextView) view(field)).getError()));
        assertTrue(dialog().isShowing());
        assertTrue(calls.isEmpty());
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void epgUrlIsSavedOrCancelled() {
        CustomDialogs.showM3uEpgDialog(activity, listener(DialogCallbacks.EpgListener.class));
        type(R.id.et_epg_url, "http://epg.example/guide.xml");
        // OK passes the typed URL to onSave.
        press(R.id.btn_ok, "onSave http://epg.example/guide.xml");
        CustomDialogs.showM3uEpgDialog(activity, listener(DialogCallbacks.EpgListener.class));
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void instructionShowsItsTextAndOnlyOkTellsTheListener() {
        CustomDialogs.showInstructionDialog(activity, "Add a second playlist", listener(DialogCallbacks.InstructionListener.class));
        assertEquals("Add a second playlist", text(R.id.text_instruction));
        press(R.id.btn_ok, "onOk");
        CustomDialogs.showInstructionDialog(activity, "", listener(DialogCallbacks.InstructionListener.class));
        // An empty instruction still opens; Cancel closes without a call, while OK calls onOk.
        press(R.id.btn_cancel);
    }

    @Test
    public void rewardedVideoShowsItsTextsAndEitherButtonCloses() {
        // The rewarded dialog takes no listener, so both buttons only close it, and a null ad with
        // empty texts also opens.
        CustomDialogs.showRewardedVideoDialog(activity, "Go ad-free", "Watch one video", new RewardedAd());
        assertEquals("Go ad-free", text(R.id.text_header));
        assertEquals("Watch one video", text(R.id.text_reward));
        press(R.id.btn_watch);
        CustomDialogs.showRewardedVideoDialog(activity, "", "", null);
        press(R.id.btn_cancel);
    }

    @Test
    public void versionUpdateHidesRemindMeOnAForcedUpdate() {
        CustomDialogs.showVersionUpdateDialog(activity, listener(DialogCallbacks.VersionListener.class));
        assertEquals(string(R.string.dialog_version_msg), text(R.id.text_msg));
        assertEquals(View.VISIBLE, view(R.id.btn_remind_me).getVisibility());
        press(R.id.btn_remind_me, "onRemindLater");

        // A remote config with a message and the force flag replaces the default text and hides
        // Remind Me.
        MyApplication.getInstance().getPrefManager()
                .saveRemoteConfig("{\"version_message\":\"Version 2 is out\",\"version_force_update\":true}");
        CustomDialogs.showVersionUpdateDialog(activity, listener(DialogCallbacks.VersionListener.class));
        assertEquals("Version 2 is out", text(R.id.text_msg));
        assertEquals(View.GONE, view(R.id.btn_remind_me).getVisibility());
        press(R.id.btn_update, "onUpdate");
    }

    @Test
    public void channelReportClearsTheCacheRestartsTheAppOrReports() throws Exception {
        File cached = new File(activity.getCacheDir(), "posters/1.png");
        // The file sits in a subdirectory, so an empty cache directory afterwards shows that Clear
        // Cache removes nested content too.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        CustomDialogs.showChannelReportDialog(activity, listener(DialogCallbacks.YesNoListener.class));
        press(R.id.btn_clearcache);
        assertEquals(0, activity.getCacheDir().list().length);

        CustomDialogs.showChannelReportDialog(activity, listener(DialogCallbacks.YesNoListener.class));
        press(R.id.btn_report_channel, "onYes");
        CustomDialogs.showChannelReportDialog(activity, listener(DialogCallbacks.YesNoListener.class));
        press(R.id.btn_cancel, "onNo");

        CustomDialogs.showChannelReportDialog(activity, listener(DialogCallbacks.YesNoListener.class));
        press(R.id.btn_restart_app);
        // Restart starts SplashActivity and finishes the current activity, without any listener
        // call.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPasscodeMatchesTheRemoteConfig() {
        // The passcode checked against is the one from the remote config.
        MyApplication.getInstance().getPrefManager().saveRemoteConfig("{\"app_settings_passcode\":\"2468\"}");
        CustomDialogs.showPasscodeDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        type(R.id.et_password, "2468");
        press(R.id.btn_ok, "onConfirm");
        CustomDialogs.showPasscodeDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void installByReportsTheChosenMethodInBothForms() {
        CustomDialogs.showInstallByDialog(activity, listener(DialogCallbacks.UpdateByListener.class));
        assertEquals("Install By", text(R.id.txtupdatetitle));
        click(R.id.ll_by_playstore);
        click(R.id.ll_by_apk);
        // Tapping one method and then the other leaves only the last one selected; apk reports 2
        // here and the play store reports 1 below.
        assertFalse(view(R.id.ll_by_playstore).isSelected());
        press(R.id.btn_update, "onSelect 2");

        CustomDialogs.showInstallByPlainDialog(activity, listener(DialogCallbacks.UpdateByListener.class));
        click(R.id.ll_by_playstore);
        press(R.id.btn_update, "onSelect 1");
        CustomDialogs.showInstallByPlainDialog(activity, listener(DialogCallbacks.UpdateByListener.class));
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void parentalControlAcceptsTheDefaultPassword() {
        // With no parental password stored, "0000" is accepted.
        CustomDialogs.showParentalControlDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        type(R.id.et_password, "0000");
        press(R.id.btn_ok, "onConfirm");
        CustomDialogs.showParentalControlDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void emptyFieldsWrongCodesAndNoMethodKeepTheDialogOpen() {
        CustomDialogs.showM3uEpgDialog(activity, listener(DialogCallbacks.EpgListener.class));
        refuses(R.id.btn_ok, R.id.et_epg_url, "", string(R.string.str_enter_epg_url));
        CustomDialogs.showSmartTvProCodeDialog(activity, listener(DialogCallbacks.ProCodeListener.class));
        refuses(R.id.btn_submit, R.id.et_code, "", string(R.string.str_enter_code));

        CustomDialogs.showPasscodeDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        refuses(R.id.btn_ok, R.id.et_password, "", string(R.string.str_enter_passcode));
        // A wrong passcode also clears the field, as the next line checks.
        refuses(R.id.btn_ok, R.id.et_password, "1111", string(R.string.str_error_incorrect_passcode));
        assertEquals("", text(R.id.et_password));

        // Once "1234" is stored, "0000" is refused as a wrong password.
        prefs().edit().putString("parental_password", "1234").commit();
        CustomDialogs.showParentalControlDialog(activity, listener(DialogCallbacks.ConfirmListener.class));
        refuses(R.id.btn_ok, R.id.et_password, "", string(R.string.str_enter_parental_password));
        refuses(R.id.btn_ok, R.id.et_password, "0000", string(R.string.str_error_incorrect_parental_password));

        CustomDialogs.showInstallByDialog(activity, listener(DialogCallbacks.UpdateByListener.class));
        // Update with no method picked only shows a toast, once for each of the two install forms.
        click(R.id.btn_update);
        CustomDialogs.showInstallByPlainDialog(activity, listener(DialogCallbacks.UpdateByListener.class));
        click(R.id.btn_update);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string(R.string.str_select_any_method), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void sortPreselectsTheStoredCodeOfTheScreenAndReportsATappedRow() {
        // movie reads sort_vod and live reads sort_live: 3 preselects A-Z in the movie dialog and
        // 4 preselects Z-A in the live dialog.
        prefs().edit().putInt("sort_vod", 3).putInt("sort_live", 4).commit();
        CustomDialogs.showSortDialog(activity, listener(DialogCallbacks.SortListener.class), "movie");
        assertTrue(view(R.id.ll_az).isSelected());
        // The latest row is hidden for movies but shown for series with the recently-added label.
        assertEquals(View.GONE, view(R.id.ll_latest).getVisibility());
        click(R.id.ll_default);
        // Picking the default row reports 1 and also sets CastManager.currently_selected_sort to
        // 1.
        press(R.id.btn_ok, "onSort 1");
        assertEquals(1, CastManager.currently_selected_sort);

        CustomDialogs.showSortDialog(Robolectric.buildActivity(LiveTVActivity.class).get(),
                listener(DialogCallbacks.SortListener.class), "live");
        assertTrue(view(R.id.ll_za).isSelected());
        // OK with only the preselected row and no new tap calls nothing.
        press(R.id.btn_ok);

        CustomDialogs.showSortDialog(Robolectric.buildActivity(MovieSeriesActivity.class).get(),
                listener(DialogCallbacks.SortListener.class), "series");
        assertEquals(string(R.string.str_recently_added), text(R.id.txtlatestrecentlyadded));
        click(R.id.ll_latest);
        press(R.id.btn_ok, "onSort 2");

        // the category list passes no media type for some lists
        CustomDialogs.showSortDialog(Robolectric.buildActivity(CategoryListActivity.class).get(),
                listener(DialogCallbacks.SortListener.class), null);
        // A null media type still opens the dialog, and OK without a tap calls nothing.
        press(R.id.btn_ok);
    }

    @Test
    public void smartTvProCodeIsSubmittedInCapitals() {
        CustomDialogs.showSmartTvProCodeDialog(activity, listener(DialogCallbacks.ProCodeListener.class));
        type(R.id.et_code, "ab12cd");
        // Lower-case input is submitted in capitals.
        press(R.id.btn_submit, "onSubmit AB12CD");
        CustomDialogs.showSmartTvProCodeDialog(activity, listener(DialogCallbacks.ProCodeListener.class));
        press(R.id.btn_close_app, "onClose");
    }

    @Test
    public void percentageProgressHandsItsBarToTheListener() {
        // onSetup runs while the dialog opens and receives the progress bar and the percentage
        // text as arguments 1 and 2.
        Dialog progress = CustomDialogs.showPercentageProgressDialog(activity, listener(DialogCallbacks.ProgressListener.class));
        assertTrue(progress.isShowing());
        assertEquals(Arrays.asList("onSetup"), calls);
        assertSame(view(R.id.percentage_progressBar), lastArgs[1]);
        assertSame(view(R.id.text_progress_percentage), lastArgs[2]);
        calls.clear();
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void resumeRemembersTheChoiceOnlyWhenTicked() {
        CustomDialogs.showResumeAlertDialog(activity, "Resume?", "Go on where you stopped",
                listener(DialogCallbacks.YesNoListener.class));
        assertEquals("Resume?", text(R.id.header_simple_recording));
        press(R.id.btn_startover, "onNo");
        // Without the remember tick nothing is stored; with it, both the remember flag and
        // "resume" are stored.
        assertFalse(prefs().contains("resume_action"));

        CustomDialogs.showResumeAlertDialog(activity, "", "", listener(DialogCallbacks.YesNoListener.class));
        click(R.id.txt_remember);
        press(R.id.btn_resume, "onYes");
        assertTrue(prefs().getBoolean("remember_resume_choice", false));
        assertEquals("resume", prefs().getString("resume_action", null));
    }

    @Test
    public void loadingPlaysThePlaceholderUntilDismissed() {
        CustomDialogs.showLoadingDialog(activity, "Loading channels");
        Dialog loading = dialog();
        assertEquals("Loading channels", text(R.id.txt_loading));
        LottieAnimationView animation = (LottieAnimationView) view(R.id.lav_loading);
        // The animation's composition loads in the background, so the test waits for it before
        // reading the duration.
        Wait.until(() -> animation.getComposition() != null);
        assertTrue(animation.getDuration() > 0);
        // The loading dialog is closed through a static call, without a reference to it.
        CustomDialogs.dismissLoadingDialog();
        assertFalse(loading.isShowing());
    }

    @Test
    public void restartDialogsAskYesOrNo() {
        CustomDialogs.showRestartDialog(activity, listener(DialogCallbacks.YesNoListener.class));
        assertEquals(string(R.string.dialog_restart_msg), text(R.id.text_exit));
        press(R.id.btn_yes, "onYes");
        CustomDialogs.showRestartDialogWithText(activity, listener(DialogCallbacks.YesNoListener.class), "Reload the lists?");
        assertEquals("Reload the lists?", text(R.id.text_exit));
        press(R.id.btn_no, "onNo");
    }

    @Test
    public void permissionIsAskedAndADeclineAsksAgain() {
        CustomDialogs.showAskPermissionDialog(activity, listener(DialogCallbacks.AskPermissionListener.class));
        press(R.id.btn_yes, "onAllow");
        CustomDialogs.showAskPermissionDialog(activity, listener(DialogCallbacks.AskPermissionListener.class));
        press(R.id.btn_no, "onDeny");
        CustomDialogs.showDeclinePermissionDialog(activity, listener(DialogCallbacks.DeclinePermissionListener.class));
        press(R.id.btn_yes, "onYes");
        CustomDialogs.showDeclinePermissionDialog(activity, listener(DialogCallbacks.DeclinePermissionListener.class));
        press(R.id.btn_no, "onNo");
    }

    @Test
    public void exitEndsTheAppOrClearsTheStoredProviderAndRestarts() {
        CustomDialogs.showExitDialog(activity);
        // With no provider stored, No keeps its plain label and Yes stores app_exited and finishes
        // the activity.
        assertEquals(string(R.string.dialog_btn_no), text(R.id.btn_no));
        press(R.id.btn_yes);
        assertTrue(prefs().getBoolean("app_exited", false));
        assertTrue(activity.isFinishing());

        AppCompatActivity dashboard = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With a provider stored, No becomes Change Provider. It removes the provider and starts
        // SplashActivity without finishing.
        prefs().edit().putString("provider", "Acme TV").commit();
        CustomDialogs.showExitDialog(dashboard);
        assertEquals(string(R.string.str_change_provider), text(R.id.btn_no));
        press(R.id.btn_no);
        assertNull(prefs().getString("provider", null));
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void exitConfirmShowsItsMessage() {
        CustomDialogs.showExitConfirmDialog(activity, "Leave multiscreen?", listener(DialogCallbacks.ConfirmActionListener.class));
        assertEquals("Leave multiscreen?", text(R.id.text_exit));
        press(R.id.btn_yes, "onPositive");
        CustomDialogs.showExitConfirmDialog(activity, "", listener(DialogCallbacks.ConfirmActionListener.class));
        press(R.id.btn_no, "onNegative");
    }

    @Test
    public void autoBootStoresTheChoiceBeforeTellingTheListener() {
        CustomDialogs.showAutoBootDialog(activity, listener(DialogCallbacks.AutoBootListener.class));
        press(R.id.btn_yes, "onChoice");
        // Both buttons call onChoice, so only the stored auto_boot flag tells them apart. Each
        // getBoolean default is the opposite value, so a missing key fails the check.
        assertTrue(prefs().getBoolean("auto_boot", false));
        CustomDialogs.showAutoBootDialog(activity, listener(DialogCallbacks.AutoBootListener.class));
        press(R.id.btn_no, "onChoice");
        assertFalse(prefs().getBoolean("auto_boot", true));
    }

    @Test
    public void deleteAlertNamesWhatItDeletes() {
        CustomDialogs.showDeleteAlertDialog(activity, "Evening News", listener(DialogCallbacks.DeleteListener.class));
        // The message is built around the given name.
        assertEquals("Are you sure you want to delete Evening News?", text(R.id.text_instruction));
        press(R.id.btn_ok, "onDelete");
        CustomDialogs.showDeleteAlertDialog(activity, "", listener(DialogCallbacks.DeleteListener.class));
        press(R.id.btn_cancel);
    }

    @Test
    public void confirmShowsItsMessage() {
        CustomDialogs.showConfirmDialog(activity, "Remove all reminders?", listener(DialogCallbacks.YesNoListener.class));
        assertEquals("Remove all reminders?", text(R.id.text_instruction));
        press(R.id.btn_ok, "onYes");
        CustomDialogs.showConfirmDialog(activity, "", listener(DialogCallbacks.YesNoListener.class));
        press(R.id.btn_cancel, "onNo");
    }

    @Test
    public void noInternetShowsItsMessage() {
        CustomDialogs.showNoInternetDialog(activity, "No connection: the recording stopped.",
                listener(DialogCallbacks.NoInternetListener.class));
        assertEquals("No connection: the recording stopped.", text(R.id.text_instruction));
        press(R.id.btn_ok, "onOk");
        CustomDialogs.showNoInternetDialog(activity, "", listener(DialogCallbacks.NoInternetListener.class));
        press(R.id.btn_cancel, "onCancel");
    }

    @Test
    public void exitMultiscreenExitsOrChangesTheLayout() {
        CustomDialogs.showExitMultiscreenDialog(activity, listener(DialogCallbacks.MultiscreenListener.class));
        press(R.id.btn_exit, "onExit");
        CustomDialogs.showExitMultiscreenDialog(activity, listener(DialogCallbacks.MultiscreenListener.class));
        press(R.id.btn_change_layout, "onChangeLayout");
    }

    @Test
    public void deviceTypeStoresTvOrMobileLayout() {
        CustomDialogs.showDeviceTypeDialog(activity, listener(DialogCallbacks.DeviceTypeListener.class));
        // On a device that is not a TV, opening the dialog already stores tv_layout as false and
        // preselects mobile.
        assertFalse(prefs().getBoolean("tv_layout", true));
        assertTrue(view(R.id.ll_mobile).isSelected());
        click(R.id.ll_tv);
        press(R.id.btn_ok, "onSelected");
        assertTrue(prefs().getBoolean("tv_layout", false));

        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Clearing the preferences lets the dialog choose from the TV UI mode instead of a stored
        // value.
        prefs().edit().clear().commit();
        CustomDialogs.showDeviceTypeDialog(activity, listener(DialogCallbacks.DeviceTypeListener.class));
        assertTrue(prefs().getBoolean("tv_layout", false));
        assertEquals("The app will use the TV layout.", text(R.id.text_ins));
        click(R.id.ll_mobile);
        press(R.id.btn_cancel);
        // The mobile choice is stored even though Cancel closed the dialog.
        assertFalse(prefs().getBoolean("tv_layout", true));
    }

    @Test
    public void refreshDataWarningShowsItsMessage() {
        CustomDialogs.showRefreshDataWarningDialog(activity, "Refresh all lists now?",
                listener(DialogCallbacks.ConfirmActionListener.class));
        assertEquals("Refresh all lists now?", text(R.id.text_msg));
        press(R.id.btn_yes, "onPositive");
        CustomDialogs.showRefreshDataWarningDialog(activity, "", listener(DialogCallbacks.ConfirmActionListener.class));
        press(R.id.btn_no, "onNegative");
    }

    @Test
    public void xstreamLayoutReportsEachOfTheSixLayoutsAndBackLeaves() {
        // tiles and layouts are parallel, so each tile must report the FlowLayout constant at the
        // same index.
        int[] tiles = {R.id.type_1, R.id.type_2, R.id.type_3, R.id.type_4, R.id.type_5, R.id.type_6};
        int[] layouts = {FlowLayout.LAYOUT_1, FlowLayout.LAYOUT_2, FlowLayout.LAYOUT_3, FlowLayout.LAYOUT_4,
                FlowLayout.LAYOUT_5, FlowLayout.LAYOUT_6};
        for (int i = 0; i < tiles.length; i++) {
            CustomDialogs.showXstreamLayoutDialog(activity, listener(DialogCallbacks.LayoutListener.class));
            press(tiles[i], "onLayoutSelected " + layouts[i]);
        }
        CustomDialogs.showXstreamLayoutDialog(activity, listener(DialogCallbacks.LayoutListener.class));
        // The back icon calls nothing and finishes the activity.
        press(R.id.header_back_icon);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatMillisAndTimeSlots() {
        // A local time 42 seconds past the hour; the format below drops the seconds and puts the
        // day first.
        long ten = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0, 42).getTimeInMillis();
        long hour = 3_600_000L;
        assertEquals("05-03-2024 10:00", CustomDialogs.formatMillis(ten));
        // Each check compares the one-hour slot from ten with another range: an overlap at its
        // end, one at its start, a range that starts exactly at its end (free, so the end is
        // exclusive), the identical range, and one that encloses it.
        assertFalse(CustomDialogs.isTimeSlotFree(ten, ten + hour, ten + hour / 2, ten + 2 * hour));
        assertFalse(CustomDialogs.isTimeSlotFree(ten, ten + hour, ten - hour, ten + hour / 2));
        assertTrue(CustomDialogs.isTimeSlotFree(ten, ten + hour, ten + hour, ten + 2 * hour));
        assertFalse(CustomDialogs.isTimeSlotFree(ten, ten + hour, ten, ten + hour));
        assertFalse(CustomDialogs.isTimeSlotFree(ten, ten + hour, ten - hour, ten + 2 * hour));
    }
}
