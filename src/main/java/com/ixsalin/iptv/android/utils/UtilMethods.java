package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Small helpers shared by the screens. */
public final class UtilMethods {

    private UtilMethods() {
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void focusAndShowKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The date in milliseconds, or -1 when it does not match the pattern; read as UTC if the pattern ends in 'Z', else local. */
    public static long parseDateToMillis(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The URL trimmed and without trailing slashes. */
    public static String normalizeUrl(String url) {
        String result = url.trim();
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The time-shift start of a programme, in the account's time zone. */
    public static String formatTime(long millis, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        if (timezone != null && !timezone.equals("N/A")) format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(new Date(millis));
    }

    /** A date added (Unix seconds or "yyyy-MM-dd HH:mm:ss") as "dd-MMM-yyyy HH:mm:ss"; other text as it is. */
    public static String normalizeDate(String date) {
        SimpleDateFormat out = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
        if (date == null) return out.format(new Date(0));
        try {
            return out.format(new Date(Long.parseLong(date.trim()) * 1000L));
        } catch (NumberFormatException notSeconds) {
            try {
                return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
            } catch (ParseException notDate) {
                return date;
            }
        }
    }

    public static boolean isReportingEnabled(RemoteConfigModel remoteConfig) {
        return remoteConfig != null && "true".equalsIgnoreCase(remoteConfig.getChannel_reporting());
    }

    /** Parental control applies to a saved connection while a parental password is set. */
    public static boolean isParentalEnabled(long connectionId) {
        return connectionId > 0 && !TextUtils.isEmpty(MyApplication.getInstance().getPrefManager().getParentalPassword());
    }
}
