package com.ixsalin.iptv.android.utils;

import android.content.Context;
import android.util.Log;

/** Small helpers shared by the screens. */
public final class UtilMethods {

    private UtilMethods() {
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
