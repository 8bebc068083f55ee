/*
 * Runs the app's start under Robolectric and prints what the first real screen shows.
 * StartTest.startSplash returns the intent that SplashActivity starts, and that activity is built
 * from it. After a half-second wait, the visible texts of its view tree are printed depth first,
 * with hints in brackets for empty fields.
 */
package com.ixsalin.iptv.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start where Robolectric is the Android host: launches SplashActivity, follows the
 * Activity it starts and prints that screen's name and visible texts. Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent next = StartTest.startSplash();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // The 500 ms pause gives the screen time to fill its views before printing.
        long shown = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > shown);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target class, which is loaded by name; if the class is missing,
            // an IllegalStateException fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
