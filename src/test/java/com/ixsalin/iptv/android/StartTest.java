/*
 * Checks which screen the app opens on start. startSplash builds SplashActivity and waits until it
 * starts another activity, then returns that intent. saveConnection stores a named profile, so
 * each test saves profiles and compares the next activity. With no default profile the app opens
 * the login screen; with one, it opens the dashboard with that profile as the connectionInfoModel
 * extra.
 */
package com.ixsalin.iptv.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static Intent startSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent once it appears; the one-element
        // array lets the lambda write it.
        Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    public static ConnectionInfoModel saveConnection(String name, boolean isDefault) {
        ConnectionInfoModel connection = new ConnectionInfoModel();
        connection.setFriendly_name(name);
        connection.setDomain_url("http://localhost:1");
        connection.setIs_default_login_profile(isDefault);
        // The connection is stored before any splash starts, so the splash finds it when it looks
        // for profiles.
        AppDatabase.getInstance(MyApplication.getContext()).insertConnection(connection);
        return connection;
    }

    @Test
    public void withoutDefaultProfileTheStartOpensTheLogin() {
        saveConnection("Home", false);
        assertEquals(PlaylistLoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void theStartOpensTheDashboardOfTheDefaultProfile() {
        saveConnection("Home", false);
        // Only the second of two profiles is default, which checks that the splash picks by the
        // flag, not by order.
        saveConnection("Office", true);
        Intent next = startSplash();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        ConnectionInfoModel opened = (ConnectionInfoModel) next.getSerializableExtra("connectionInfoModel");
        assertEquals("Office", opened.getFriendly_name());
    }
}
