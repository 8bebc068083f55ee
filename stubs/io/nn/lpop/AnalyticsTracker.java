package io.nn.lpop;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

/** Stand-in for the analytics service, which is not rebuilt: it writes each event to the log. */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
        Log.i(TAG, name + ": " + value);
    }

    public void logScreen(Fragment fragment, String screen) {
        Log.i(TAG, "screen " + screen + " (" + fragment.getClass().getSimpleName() + ")");
    }

    public static void trackEvent(String event, Activity activity) {
        Log.i(TAG, event + " (" + activity.getClass().getSimpleName() + ")");
    }
}
