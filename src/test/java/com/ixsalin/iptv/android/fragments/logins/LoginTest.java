/*
 * Exercises the login tab of PlaylistLoginActivity against a local PortalStubServer, which each
 * test starts through TestServer.start, sometimes with one setting overridden. openLogin builds
 * the activity and reaches the form, fill and login drive it, and the outcome is read from the
 * toast, field errors, the connections in AppDatabase and the "app_settings" preferences. Logins
 * and DNS refreshes finish in the background, so login and refreshDns reset ShadowToast before the
 * click and wait for the next toast. Checks that nothing happened wait a fixed time instead.
 * stopServer stops the server after each test, so every test has to start one first.
 */
package com.ixsalin.iptv.android.fragments.logins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.StartTest;
import com.ixsalin.iptv.android.TestServer;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import server.PortalStubServer;

/** The login tab of PlaylistLoginActivity against the stub portal, config and online-playlist server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set at the start of every test, because stopServer calls stop on it without a null check.
     */
    private PortalStubServer server;

    private PlaylistLoginActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the login tab the way a user does: directly without playlists, else through "Add Playlist". */
    private View openLogin() {
        // setup takes the activity through create, start and resume before the pane check.
        activity = Robolectric.buildActivity(PlaylistLoginActivity.class).setup().get();
        // Either pane can come up first, depending on whether playlists are already saved, so the
        // wait accepts both.
        Wait.until(() -> activity.findViewById(R.id.login_container).isShown()
                || activity.findViewById(R.id.playlist_pane).isShown());
        if (!activity.findViewById(R.id.login_container).isShown()) {
            activity.findViewById(R.id.btn_add_playlist).performClick();
        }
        return activity.findViewById(R.id.login_container);
    }

    private static void fill(View login, String name, String user, String pass, String url) {
        ((EditText) login.findViewById(R.id.et_xstream_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_xstream_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_xstream_password)).setText(pass);
        ((EditText) login.findViewById(R.id.et_xstream_url)).setText(url);
    }

    private String portal() {
        // The portal URL has no trailing slash. One test appends "/" and expects the stored domain
        // without it.
        return "http://127.0.0.1:" + server.port();
    }

    /** Fills the form, clicks Log In and waits for the toast that ends the login. */
    private String login(View login, String name, String user, String pass, String url) {
        // The reset keeps a toast from an earlier step from being taken as the answer to this
        // click.
        ShadowToast.reset();
        fill(login, name, user, pass, url);
        login.findViewById(R.id.btn_xstream_login).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<ConnectionInfoModel> connections() {
        return AppDatabase.getInstance(MyApplication.getContext()).getConnections();
    }

    /**
     * The socket is bound to a free port and closed on return, so connecting to that port
     * afterwards is expected to be refused.
     */
    private static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void eachWrongFieldShowsItsErrorAndSendsNothing() throws Exception {
        server = TestServer.start();
        View login = openLogin();
        String url = portal();
        // Each case holds name, username, password, URL, the field that should show the error, and
        // the string id of that error; they cover an empty name, a username with a space, an empty
        // password and a URL without a scheme.
        Object[][] cases = {
                {"", "demo", "demo123", url, R.id.et_xstream_name, R.string.login_enter_friendly_name},
                {"Home", "de mo", "demo123", url, R.id.et_xstream_username, R.string.login_enter_user_namevalid},
                {"Home", "demo", "", url, R.id.et_xstream_password, R.string.login_enter_password},
                {"Home", "demo", "demo123", "127.0.0.1:" + server.port(), R.id.et_xstream_url, R.string.str_error_url_contain_http},
        };
        for (Object[] c : cases) {
            fill(login, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            login.findViewById(R.id.btn_xstream_login).performClick();
            // String.valueOf turns a missing error into "null", so the assertion fails with a
            // readable message instead of a NullPointerException.
            assertEquals(activity.getString((int) c[5]), String.valueOf(((EditText) login.findViewById((int) c[4])).getError()));
        }
        // Half a second with no toast and no saved connection shows that no invalid case reached
        // the server.
        long end = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(connections().isEmpty());
    }

    @Test
    public void anExistingPlaylistNameIsRefusedAndNothingIsSent() throws Exception {
        server = TestServer.start();
        // A saved playlist named Home makes the same name a duplicate.
        StartTest.saveConnection("Home", false);
        View login = openLogin();
        fill(login, "Home", "demo", "demo123", portal());
        login.findViewById(R.id.btn_xstream_login).performClick();
        EditText name = login.findViewById(R.id.et_xstream_name);
        // The duplicate error is set after the click returns, so the test waits for it.
        Wait.until(() -> name.getError() != null);
        assertEquals(activity.getString(R.string.already_playlist_exist_error), name.getError().toString());
        assertTrue(login.findViewById(R.id.btn_xstream_login).isShown());
        assertEquals(1, connections().size());
    }

    @Test
    public void aLoginSavesTheConnectionAndListsItOnThePlaylistTab() throws Exception {
        // With multi_profile_auto_login set to false, the default-profile row stays hidden.
        server = TestServer.start("multi_profile_auto_login", "false");
        View login = openLogin();
        assertFalse(login.findViewById(R.id.ll_default_profile_selection).isShown());
        // The URL is sent with a trailing slash; the saved domain is checked below without it.
        assertEquals("Playlist added successfully.", login(login, "Home", "demo", "demo123", portal() + "/"));
        ConnectionInfoModel saved = connections().get(0);
        assertEquals("onestream", saved.getType());
        assertEquals(portal(), saved.getDomain_url());
        assertFalse(saved.isIs_default_login_profile());
        assertFalse(saved.getOneStreamToken().isEmpty());
        // The expire date, token and "N/A" timezone are all taken from the stub server's login
        // answer.
        assertEquals(2114380799L, saved.getExpire_date());
        assertEquals("N/A", AppDatabase.getInstance(activity).getXstreamUserInfo(saved.getUid()).getTimezone());
        assertTrue(activity.findViewById(R.id.playlist_pane).isShown());
        ListView list = activity.findViewById(R.id.list_playlists);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("Home", list.getAdapter().getItem(0));
    }

    @Test
    public void aLoginThatSavesNothingSaysWhyAndGivesTheButtonBack() throws Exception {
        server = TestServer.start();
        View login = openLogin();
        login(login, "Home", "demo", "demo123", portal());
        // After a successful login, Add Playlist brings the form back for the next attempts.
        activity.findViewById(R.id.btn_add_playlist).performClick();
        assertTrue(login.findViewById(R.id.btn_xstream_login).isShown());
        // An expired account, wrong credentials and a non-login reply each end with their own
        // toast, and the server's own text is shown for the wrong password.
        assertEquals(activity.getString(R.string.str_error_account_no_longer_active),
                login(login, "Old", "expired", "expired123", portal()));
        assertEquals("Invalid username or password", login(login, "Work", "demo", "wrong", portal()));
        // a server that answers something else than a login
        assertEquals(activity.getString(R.string.str_error_unknown), login(login, "Work", "demo", "demo123", portal() + "/config?"));
        assertTrue(login.findViewById(R.id.btn_xstream_login).isShown());
        assertFalse(login.findViewById(R.id.progress_xstream).isShown());
        // Only the first successful login saved a connection, and the form has the button back
        // without the progress bar.
        assertEquals(1, connections().size());
    }

    @Test
    public void aDefaultProfileLoginIsTheOnlyOneTheNextStartOpens() throws Exception {
        server = TestServer.start();
        // Office is saved as the default profile, and the default-profile toggle is shown on the
        // form.
        StartTest.saveConnection("Office", true);
        View login = openLogin();
        View toggle = login.findViewById(R.id.sf_linear);
        assertTrue(toggle.isShown());
        // Tapping the remember label selects the toggle, so Home is logged in as the new default.
        login.findViewById(R.id.txt_remember).performClick();
        assertTrue(toggle.isSelected());
        login(login, "Home", "demo", "demo123", portal());
        // The connection listed first no longer has the default flag, and the next splash start
        // opens Home.
        assertFalse(connections().get(0).isIs_default_login_profile());
        Intent next = StartTest.startSplash();
        assertEquals("Home", ((ConnectionInfoModel) next.getSerializableExtra("connectionInfoModel")).getFriendly_name());
    }

    @Test
    public void aLoginOfAnOnlineUserAddsThePlaylistToTheOnlineServer() throws Exception {
        server = TestServer.start();
        // A stored online_user with a userId makes a login also add the playlist to the online
        // server, and the stub keeps the additions per user id.
        prefs().edit().putString("online_user", "{\"userId\":\"u7\"}").commit();
        View login = openLogin();
        assertEquals("Playlist added successfully.", login(login, "Home", "demo", "demo123", portal()));
        Map<String, String> added = server.onlinePlaylists.get("u7").get(0);
        assertEquals("Home", added.get("name"));
        assertEquals(portal(), added.get("url"));
        assertEquals("demo", added.get("username"));
        assertEquals("demo123", added.get("pwd"));
    }

    @Test
    public void aFailedOnlineAddSaysSoAndStillShowsThePlaylists() throws Exception {
        // The online add URL points at a port with nothing listening, so the add fails while the
        // login itself succeeds.
        server = TestServer.start("onlineAddXstreamList", "http://127.0.0.1:" + deadPort() + "/online/add");
        prefs().edit().putString("online_user", "{\"userId\":\"u7\"}").commit();
        View login = openLogin();
        assertEquals(activity.getString(R.string.str_can_not_add_to_online_server),
                login(login, "Home", "demo", "demo123", portal()));
        assertTrue(activity.findViewById(R.id.playlist_pane).isShown());
        // The failed online add does not undo the saved connection.
        assertEquals(1, connections().size());
    }

    @Test
    public void refreshDnsStoresTheServersDnsListAndAFailureGivesTheButtonBack() throws Exception {
        server = TestServer.start();
        View login = openLogin();
        // A successful refresh stores the remote config, and it contains the "Backup" entry and
        // its URL.
        assertEquals("DNS Refreshed Successfully", refreshDns(login));
        String stored = prefs().getString("remote_config", "");
        assertTrue(stored, stored.contains("\"Backup\"") && stored.contains("http://localhost:8089"));
        // an answer that comes after the screen was left is dropped
        login.findViewById(R.id.btnRefreshDns).performClick();
        activity.selectTab(0);
        // selectTab(0) gives a new form, so the login view has to be looked up again.
        login = activity.findViewById(R.id.login_container);
        long end = System.currentTimeMillis() + 1000;
        // The second refresh gets a second to finish before the server is stopped, so the refresh
        // below is the one that fails.
        Wait.until(() -> System.currentTimeMillis() > end);
        server.stop();
        assertEquals("Something went wrong", refreshDns(login));
        View button = login.findViewById(R.id.btnRefreshDns);
        // After the failure the button is clickable, focusable and fully opaque again.
        assertTrue(button.isClickable() && button.isFocusable());
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void refreshDnsOfAConfigThatCannotBeReadSaysSoAndKeepsTheStoredOne() throws Exception {
        // With enc_level 1 the stub serves a config that the app cannot read.
        server = TestServer.start("enc_level", 1);
        View login = openLogin();
        String stored = prefs().getString("remote_config", "");
        assertEquals("Something went wrong", refreshDns(login));
        // The stored config is kept when the refresh fails.
        assertEquals(stored, prefs().getString("remote_config", ""));
        assertTrue(login.findViewById(R.id.btnRefreshDns).isFocusable());
    }

    private String refreshDns(View login) {
        ShadowToast.reset();
        login.findViewById(R.id.btnRefreshDns).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The same preferences file that the app writes its settings to.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
