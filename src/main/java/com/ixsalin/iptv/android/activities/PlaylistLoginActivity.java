/*
 * Starts by reading the stored connections in a background task: with none it opens the login tab
 * (0), otherwise the playlist tab (2). selectTab switches between the playlist pane and the login
 * container. Tab 2 reloads the connections and lists their friendly names, while any other value
 * puts a fresh login fragment in the container. Tapping a name opens the dashboard for that
 * connection.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.logins.LoginPortal1StreamFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;

/** Two panes: the login tab, and (tab 2) the saved playlists, each opening its dashboard. */
public class PlaylistLoginActivity extends AppCompatActivity {

    public boolean openPlaylistTab;

    /** The remote config, which carries the online playlist-add URL. */
    public RemoteConfigModel remoteConfig;

    private ListView playlistList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_login);
        // Read once at creation, so a config saved later is not seen until the activity is created
        // again.
        remoteConfig = MyApplication.getRemoteConfig();
        playlistList = findViewById(R.id.list_playlists);
        findViewById(R.id.btn_add_playlist).setOnClickListener(v -> selectTab(0));
        // This first load only chooses the tab; choosing tab 2 loads the connections a second time
        // to fill the list.
        loadConnections(connections -> selectTab(connections.isEmpty() ? 0 : 2));
    }

    public void selectTab(int tab) {
        // Only 2 means playlists; 0, 1 or any other value shows the login pane.
        boolean playlists = tab == 2;
        findViewById(R.id.playlist_pane).setVisibility(playlists ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_container).setVisibility(playlists ? View.GONE : View.VISIBLE);
        if (playlists) {
            loadConnections(this::showPlaylists);
        } else {
            // commitNow runs the transaction before returning. Each call builds a new login
            // fragment with null arguments, which replaces any earlier one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_container, LoginPortal1StreamFragment.newInstance(null, null)).commitNow();
        }
    }

    private void loadConnections(Consumer<List<ConnectionInfoModel>> then) {
        new BackgroundTask<Void, List<ConnectionInfoModel>>() {
            @Override
            public List<ConnectionInfoModel> doInBackground(Void... params) {
                return AppDatabase.getInstance(PlaylistLoginActivity.this).getConnections();
            }

            @Override
            public void onPostExecute(List<ConnectionInfoModel> connections) {
                then.accept(connections);
            }
        }.execute();
    }

    private void showPlaylists(List<ConnectionInfoModel> connections) {
        List<String> names = new ArrayList<>();
        for (ConnectionInfoModel connection : connections) names.add(connection.getFriendly_name());
        playlistList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The listener captures this call's list, so positions match the names the adapter was
        // built from.
        playlistList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DashBoardActivity.class);
            intent.putExtra("connectionInfoModel", connections.get(position));
            startActivity(intent);
        });
        findViewById(R.id.txt_no_playlist).setVisibility(connections.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
