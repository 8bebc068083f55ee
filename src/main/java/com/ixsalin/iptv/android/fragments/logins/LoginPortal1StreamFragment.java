/*
 * Adds a streaming-portal playlist by logging in with a friendly name, username, password and
 * server URL, then storing the result as a local connection. A click on the login button runs
 * validateInputs, then checkExistingPlaylist on a background task, then authenticate, which
 * resolves the URL and posts the credentials through loginCallback. loginCallback.onResult saves
 * the connection and user info, and its onSuccess either finishes on the playlist tab or, for a
 * signed-in online user, posts the playlist to the remote list through addPlaylistCallback. The
 * form values, token, expiry and URL live in fields that this chain shares, so each step relies on
 * the one before it having set them. A separate refresh button re-downloads the remote config and
 * rebuilds its DNS list.
 */
package com.ixsalin.iptv.android.fragments.logins;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.media.fouru.player.R;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.activities.PlaylistLoginActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.LiveClassicFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.DnsModel;
import com.ixsalin.iptv.android.models.OnlineUserModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.models.XstreamUserInfoModel;
import com.ixsalin.iptv.android.utils.UtilMethods;

import io.nn.lpop.AnalyticsTracker;
import io.nn.lpop.ApiCallback;
import io.nn.lpop.ApiClient;
import io.nn.lpop.ApiRequest;
import io.nn.lpop.ApiTask;
import io.nn.lpop.BackgroundTask;
import io.nn.lpop.ConfigFetcher;
import androidx.annotation.Nullable;
import io.nn.lpop.SettingsManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPortal1StreamFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "LoginPortalFragment";

    public SettingsManager settingsManager;

    public EditText nameInput, usernameInput, passwordInput, urlInput;

    public TextView loginButton, showPlaylistButton;

    public ProgressBar progressBar;

    public LinearLayout profileSelectionLayout, defaultProfileToggle, topScrollLayout;

    public PlaylistLoginActivity playlistLoginActivity;

    public static final String ARG_PARAM1 = "param1";

    public static final String ARG_PARAM2 = "param2";

    public String firstParam;

    public String secondParam;

    /**
     * Only authUrl is initialised here; the other three start as null and are filled in during a
     * login attempt, with url rewritten several times by authenticate.
     */
    public String playlistName,url,username,password,authUrl = "";

    /**
     * Token from the auth response, stored on the saved connection by saveConnection; stays empty
     * until a login succeeds.
     */
    public String oneStreamToken = "";

    public String timeZone = "";

    public String epgMode = "Normal";

    public String epgOffset = "0";

    public String groupChannelNumbering = "Yes";

    /**
     * Expiry in epoch seconds, or -1 when the server sent no expiry; compared against the current
     * time in seconds by loginCallback.
     */
    public long expireDate = -1;

    public OnlineUserModel onlineUser;

    public TextView rememberButton,headerTitle;

    /**
     * Read once at construction and again in bindViews, and replaced after a successful DNS
     * refresh; isMultiProfileAutoLogin is always asked about this copy.
     */
    public RemoteConfigModel remoteConfig = MyApplication.getRemoteConfig();

    public static boolean sAutoLoginEnabled;

    public boolean pendingAutoLogin = false;

    public final void loadOnlineUser() {
        onlineUser = MyApplication.getInstance().getPrefManager().getOnlineUser();
    }

    /**
     * Stores both strings in the fragment's argument bundle so that onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static LoginPortal1StreamFragment newInstance(String firstParam, String secondParam) {
        LoginPortal1StreamFragment fragment = new LoginPortal1StreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, firstParam);
        args.putString(ARG_PARAM2, secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsManager = SettingsManager.Companion.getInstance();
        // The fragment must be hosted by PlaylistLoginActivity; the cast fails otherwise, and
        // later steps use this reference for strings, toasts and the database.
        playlistLoginActivity = (PlaylistLoginActivity) getActivity();
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before loadOnlineUser and the refresh wiring, because it also
        // re-reads remoteConfig, which refreshDns later needs for the config URL.
        View view = inflater.inflate(R.layout.fragment_login_portal_fragment, container, false);
        bindViews(view);
        loadOnlineUser();
        bindRefreshDnsButton(view);
        AnalyticsTracker.getInstance().logEvent("LOGIN ", "Login With One stream Portal");
        return view;
    }

    public final void bindRefreshDnsButton(View view) {
        // A null view leaves the refresh button without a listener.
        if (view == null) return;
        View btnRefresh = view.findViewById(R.id.btnRefreshDns);
        btnRefresh.findViewById(R.id.btnRefreshDns).setOnClickListener(v -> {
            refreshDns(btnRefresh, v);
        });
    }

    /**
     * Dims and disables the button for the duration of the fetch, so a second refresh cannot start
     * until onSuccess or onError restores it.
     */
    private void refreshDns(View btnRefresh,View v){
            btnRefresh.setClickable (false);
            btnRefresh.setFocusable (false);
            btnRefresh.setAlpha (0.5f);
         ConfigFetcher configFetcher = new ConfigFetcher();
            configFetcher.fetch(
                    requireContext(),
                    remoteConfig.getMain_config_url(),
                    new ApiCallback() {
                        // Set by onResult when decoding or parsing fails, so that onSuccess can
                        // turn a completed download into an error.
                        public boolean configUnreadable;

                        @Override
                        public void onStream(@Nullable InputStream inputStream) {
                        }

                        @Override
                        public void onSuccess() {
                            // Callbacks can arrive after the fragment is detached, and
                            // requireContext would throw then, so they stop early.
                            if (!isAdded()) return;
                            // A download that finished but could not be parsed is reported through
                            // the same path as a network error.
                            if (configUnreadable) {
                                onError(null, 0);
                                return;
                            }
                            Toast.makeText(requireContext(), "DNS Refreshed Successfully", Toast.LENGTH_SHORT).show();
                            btnRefresh.setClickable (true);
                            btnRefresh.setFocusable (true);
                            btnRefresh.setAlpha (1f);
                            // Persists the in-memory config, which now holds the DNS list built in
                            // onResult, as JSON, then reloads the config and the online user from
                            // the app's stored state.
                            MyApplication.getInstance().getPrefManager().saveRemoteConfig(new com.google.gson.Gson().toJson(remoteConfig));
                            remoteConfig = MyApplication.getRemoteConfig();
                            loadOnlineUser();
                        }

                        @Override
                        public void onResult(@Nullable String response) {
                            if (!isAdded()) return;
                            if(remoteConfig!=null){
                               long encryptionLevel = remoteConfig.getEnc_level();
                                // An empty response or an encryption level of -1 skips parsing
                                // entirely, leaving the current DNS list as it is.
                                if(response!=null && !response.equalsIgnoreCase("") && encryptionLevel!=-1){
                                    try {
                                        long level = encryptionLevel;
                                        String decoded = response;
                                        // The config is Base64-encoded as many times as its encryption level
                                        for(int i =0;i< level;i++){
                                            byte[] decodedBytes = Base64.decode(decoded, Base64.DEFAULT);
                                            decoded =  new String(decodedBytes, StandardCharsets.UTF_8);
                                        }
                                        UtilMethods.logDebug("config123_ssss",decoded);
                                        JSONObject jsonObject= new JSONObject(decoded);
                                        // The raw, still-encoded response is what gets stored, not
                                        // the decoded JSON.
                                        SplashActivity.storeConfig(response,requireContext());
                                        // Only an array under app_dns replaces the DNS list; a
                                        // missing key or any other type keeps the previous list.
                                        if(jsonObject.has("app_dns") && jsonObject.get("app_dns") instanceof JSONArray){
                                            JSONArray dnsArray = jsonObject.getJSONArray("app_dns");

                                            ArrayList<DnsModel> dnsList = new ArrayList<>();
                                            if (dnsArray != null) {
                                                for (int j = 0; j < dnsArray.length(); ++j) {
                                                    JSONObject dnsObject = dnsArray.getJSONObject(j);
                                                    // Entries without a url are dropped, while a missing
                                                    // title or id becomes an empty string.
                                                    if (dnsObject.has("url")) {
                                                        DnsModel dnsModel = (new DnsModel.Builder())
                                                                .withDnsTitle(dnsObject.has("dns_title") ? dnsObject.getString("dns_title") : "")
                                                                .withUrl(dnsObject.getString("url"))
                                                                .withDnsID(dnsObject.has("dns_id") ? dnsObject.getString("dns_id") : "").build();
                                                        dnsList.add(dnsModel);
                                                    }
                                                }
                                            }
                                            remoteConfig.setDnsArray(dnsList);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        configUnreadable = true;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@Nullable String message, int code) {
                            // The button is restored before the attachment check, so its state is
                            // reset even when no toast can be shown.
                            btnRefresh.setClickable (true);
                            btnRefresh.setFocusable (true);
                            btnRefresh.setAlpha (1f);
                            if (!isAdded()) return;
                            Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        @Nullable
                        @Override
                        public HashMap<String, String> getHeaders() {
                            return null;
                        }

                        @Nullable
                        @Override
                        public ApiRequest buildRequest() {
                            return null;
                        }

                        @Override
                        public void onStart() {
                        }
                    },
                    null
            );
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Only the login and show-playlist buttons are routed here; the other clickable views in
        // the profile row get their own listeners in bindViews.
        switch (v.getId()){
            case R.id.btn_xstream_login:
                // The duplicate-name check and the network login start only when every field
                // passes validation.
                if(validateInputs()){
                    AnalyticsTracker.getInstance().logScreen(this,"login");
                    AnalyticsTracker.trackEvent("Login With OneStream Portal",requireActivity());
                    checkExistingPlaylist();
                }
                break;
            case R.id.btn_xstream_show_playlist:
                showPlaylistTab();
                break;
        }

    }

    /**
     * Sets the activity flag before switching to tab index 2, so the activity can tell that this
     * switch came from this fragment.
     */
    public final void showPlaylistTab(){
        playlistLoginActivity.openPlaylistTab = true;
        playlistLoginActivity.selectTab(2);
    }

    public final void bindViews(View view) {
        // Initialize views
        remoteConfig = MyApplication.getRemoteConfig();
        nameInput = view.findViewById(R.id.et_xstream_name);
        usernameInput = view.findViewById(R.id.et_xstream_username);
        passwordInput = view.findViewById(R.id.et_xstream_password);
        urlInput = view.findViewById(R.id.et_xstream_url);
        loginButton = view.findViewById(R.id.btn_xstream_login);
        showPlaylistButton = view.findViewById(R.id.btn_xstream_show_playlist);
        progressBar = view.findViewById(R.id.progress_xstream);

        // Profile selection wiring
        profileSelectionLayout = view.findViewById(R.id.ll_default_profile_selection);
        defaultProfileToggle = view.findViewById(R.id.sf_linear);

        topScrollLayout = view.findViewById(R.id.ll_top_scroll);

        rememberButton = view.findViewById(R.id.txt_remember);
        headerTitle = view.findViewById(R.id.txt_header_title);
        headerTitle.setText("One Stream API");

        // Set click listeners
        loginButton.setOnClickListener(this);
        showPlaylistButton.setOnClickListener(this);

        // The default-profile row is shown and wired only when the remote config enables
        // multi-profile auto login; otherwise the toggle is never selected, and saveConnection
        // stores the profile as non-default.
        if (isMultiProfileAutoLogin(remoteConfig)) {
            profileSelectionLayout.setVisibility(View.VISIBLE);
            rememberButton.setOnClickListener(this::onDefaultProfileToggle);
            defaultProfileToggle.setOnClickListener(this::onProfileSelectionClick);
        } else {
            profileSelectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The remember text and the row both flip the same selected state, which onResult and
     * saveConnection read as the choice to make this the default profile.
     */
    private void onDefaultProfileToggle(View v) {
        defaultProfileToggle.setSelected(!defaultProfileToggle.isSelected());
    }

    private void onProfileSelectionClick(View v) {
        defaultProfileToggle.setSelected(!defaultProfileToggle.isSelected());
    }

    /**
     * Accepts the string true in any letter case; a null config or a null value counts as
     * disabled.
     */
    public static boolean isMultiProfileAutoLogin(RemoteConfigModel remoteConfigModel) {
        return remoteConfigModel != null && remoteConfigModel.getMulti_profile_auto_login() != null
                && remoteConfigModel.getMulti_profile_auto_login().equalsIgnoreCase("true");
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting an error on that
     * field and focusing it; it returns true only when every check passes.
     */
    public final boolean validateInputs() {
            if (nameInput.getText().toString().length() <= 0) {
                nameInput.setError(playlistLoginActivity.getString(R.string.login_enter_friendly_name));
                nameInput.requestFocus();
            } else if (usernameInput.getText().toString().length() <= 0) {
                usernameInput.setError(playlistLoginActivity.getString(R.string.login_enter_user_name));
                usernameInput.requestFocus();
            }  else if (usernameInput.getText().toString().contains(" ")) {
                usernameInput.setError(playlistLoginActivity.getString(R.string.login_enter_user_namevalid));
                usernameInput.requestFocus();
            } else if (passwordInput.getText().toString().contains(" ")) {
                passwordInput.setError(playlistLoginActivity.getString(R.string.login_enter_pass_valid));
                passwordInput.requestFocus();
            } else if (passwordInput.getText().toString().length() <= 0) {
                passwordInput.setError(playlistLoginActivity.getString(R.string.login_enter_password));
                passwordInput.requestFocus();
            } else if (urlInput.getText().toString().contains(" ")) {
                urlInput.setError(playlistLoginActivity.getString(R.string.login_enter_valid_url));
                urlInput.requestFocus();
            } else if (urlInput.getText().toString().length() <= 0) {
                urlInput.setError(playlistLoginActivity.getString(R.string.login_enter_valid_url));
                urlInput.requestFocus();
            }
            else if (!urlInput.getText().toString().contains("http")) {
                urlInput.setError(playlistLoginActivity.getString(R.string.str_error_url_contain_http));
                urlInput.requestFocus();
            } else if (!urlInput.getText().toString().contains(":")) {
            urlInput.setError(playlistLoginActivity.getString(R.string.login_enter_valid_url));
            urlInput.requestFocus();
        }
        else {
                return true;
            }
            return false;
    }


    /**
     * Loads the saved connections off the main thread, then on the main thread rejects the login
     * when a friendly name already exists, compared ignoring case, so My List and my list clash.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkExistingPlaylist() {
        new BackgroundTask<Void, Void>() {
            public ArrayList<String> connectionNames;
            public List<ConnectionInfoModel> connections;

            @Override
            public Void doInBackground(Void... params) {
                AppDatabase database = AppDatabase.getInstance(playlistLoginActivity);
                connections = database.getConnections();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                // With no saved connections, or none collected, there is nothing to clash with,
                // and the login goes straight ahead.
                if (connections != null && !connections.isEmpty()) {
                    connectionNames = new ArrayList<>();
                    for (ConnectionInfoModel connection : connections) {
                        connectionNames.add(connection.getFriendly_name());
                    }

                    if (connectionNames != null && !connectionNames.isEmpty()) {
                        boolean nameTaken = false;
                        for (String connectionName : connectionNames) {
                            if (connectionName.equalsIgnoreCase(nameInput.getText().toString())) {
                                nameTaken = true;
                                break;
                            }
                        }
                        if (nameTaken) {
                            nameInput.setError(playlistLoginActivity.getString(R.string.already_playlist_exist_error));
                            nameInput.requestFocus();
                            Toast.makeText(playlistLoginActivity, playlistLoginActivity.getString(R.string.already_playlist_exist_error), Toast.LENGTH_LONG).show();
                        } else {
                            authenticate();
                        }
                    } else {
                        authenticate();
                    }
                } else {
                    authenticate();
                }
            }
        }.execute();
    }


    @SuppressLint("StaticFieldLeak")
    public final void authenticate() {
        url = UtilMethods.normalizeUrl(urlInput.getText().toString());

        if(!url.contains("http")){
            url = "http://"+url;
        }
        
        url = url + "/play/b2c/v1/auth";

        new BackgroundTask<Void, Void>(){
            // Captures the URL with the auth path already added, before doInBackground rewrites
            // url, so it can be restored if resolving fails.
            public String fallbackUrl = url;
            @Override
            public void onPreExecute() {
                super.onPreExecute();

                // Hide the login button
                loginButton.setVisibility(View.GONE);

                // Show progress bar and request focus
                progressBar.setVisibility(View.VISIBLE);
                progressBar.requestFocus();
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // These fields must be set before the ApiTask starts, because
                // loginCallback.buildRequest reads username and password and onResult reads
                // playlistName.
                playlistName = nameInput.getText().toString();
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                epgMode = "Normal";
                epgOffset = "0";
                groupChannelNumbering = "Yes";
                String auth_url = "";
                // If the resolved URL still ends in the auth path, url is cut back to the server
                // base for storage and the full path is used for the request; if resolving
                // returned another form, the path is added again for the request only.
                if (url.contains("/play/b2c/v1/auth")){
                    auth_url = url;
                    url = url.replace("/play/b2c/v1/auth","");
                } else {
                    auth_url = url + "/play/b2c/v1/auth";
                }

                UtilMethods.logDebug("auth1234_",auth_url);
                authUrl = auth_url;
                // The request id passed here is the same number used for the online-list call in
                // loginCallback.
                new ApiTask(playlistLoginActivity, 11111, auth_url,null, loginCallback).execute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                // Resolve the URL, falling back to the entered one on failure
                try {
                    url  = LiveClassicFragment.getResolvedUrl(new URL(url)).toString();
                }
                catch (Exception e){
                    e.printStackTrace();
                    url = fallbackUrl;
                }

                return null;
            }
        }.execute();
    }

    public ApiCallback loginCallback = new ApiCallback() {

        // Set by onResult and read by onSuccess, so the result handling depends on onResult
        // running before onSuccess for the same request.
        public String errorMessage = null;
        public String lastMessage = null;

        public boolean modelSaved = false;

        @Override
        public void onSuccess() {
            UtilMethods.logDebug("test123_",String.valueOf(errorMessage));
            // With no error, the playlist is already stored locally; a signed-in online user with
            // a remote config also gets the playlist posted to the online list, while everyone
            // else goes straight to the playlist tab.
            if(errorMessage==null){
                settingsManager.selectTab("OneStream");
                if(onlineUser != null && onlineUser.getUserId() != null &&  playlistLoginActivity.remoteConfig!=null){
                    UtilMethods.logDebug("online123_add_xstream",String.valueOf(playlistLoginActivity.remoteConfig.getOnlineAddXstreamList()));
                    new ApiTask(playlistLoginActivity, 11111, playlistLoginActivity.remoteConfig.getOnlineAddXstreamList(), null, addPlaylistCallback).execute();
                }
                else {
                    Toast.makeText(playlistLoginActivity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
                    showPlaylistTab();
                }
            }
            else {
                loginButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginButton.requestFocus();
                Toast.makeText(playlistLoginActivity, errorMessage, Toast.LENGTH_LONG).show();
                // Cleared after being shown, so the next attempt on this same callback starts
                // without the old error.
                errorMessage = null;
            }

        }

        @Override
        public void onResult(String response) {
            if (response != null) {
                try {
                    JSONObject jObjectData = new JSONObject(response);
                    if (jObjectData.has("auth_token")) {
                        String authToken = jObjectData.getString("auth_token");
                        // A response that has auth_token but no exp makes getString throw, which
                        // ends in the unknown-error message from the catch below.
                        String exp = jObjectData.getString("exp");

                        // An expiry containing null is treated as no expiry; any other value is
                        // parsed with the given pattern into milliseconds and divided by 1000 to
                        // get seconds, matching the comparison below.
                        if (exp != null  && !exp.contains("null")){
                            long expTime = UtilMethods.parseDateToMillis(exp,"yyyy-MM-dd'T'HH:mm:ss.000000'Z'");
                            expireDate = expTime/1000L;
                        }
                        else if (exp == null || exp.contains("null")){
                            expireDate = -1;
                        }

                        // Rejects an account whose expiry, in seconds, is at or before now; an
                        // expiry of -1 skips this check.
                        if (expireDate != -1 && expireDate <= System.currentTimeMillis()/1000 ){
                            errorMessage = playlistLoginActivity.getString(R.string.str_error_account_no_longer_active);
                            return;
                        }

                        if(TextUtils.isEmpty (authToken)){
                            errorMessage = playlistLoginActivity.getString(R.string.str_error_account_no_longer_active);
                            return;
                        }

                        oneStreamToken = authToken;

                        // Only the username, URL and expiry are real here; the other user-info
                        // fields are filled with fixed placeholder values.
                        XstreamUserInfoModel userInfo = new XstreamUserInfoModel();
                        userInfo.setUser_name(username);
                        userInfo.setAccount_status("N/A");
                        userInfo.setIs_trial("No");
                        userInfo.setActive_connection("1");
                        userInfo.setCreated_at("N/A");
                        userInfo.setTimezone("N/A");
                        userInfo.setUrl(url);
                        userInfo.setPort("N/A");
                        userInfo.setHttps_port("N/A");
                        userInfo.setServer_protocol("N/A");
                        userInfo.setRtmp_port("N/A");
                        userInfo.setTimestamp_now("N/A");
                        userInfo.setTime_now("N/A");
                        userInfo.setExpiry_date(String.valueOf(expireDate));

                        modelSaved = true;

                        // Save as default profile if toggle selected
                        if (isMultiProfileAutoLogin(remoteConfig)) {
                                if (defaultProfileToggle.isSelected()) {
                                    List<ConnectionInfoModel> connections = AppDatabase.getInstance ( playlistLoginActivity ).getConnections ();
                                    if (connections != null && !connections.isEmpty ()) {
                                        for (ConnectionInfoModel connect : connections) {
                                            AppDatabase.getInstance ( playlistLoginActivity ).updateConnection ( connect, false );
                                        }
                                    }
                                }
                        }

                        saveConnection();

                        // The id is looked up by name and URL after the insert, so saveConnection
                        // must run first or the user info cannot be linked to the new connection.
                        String connection_id = AppDatabase.getInstance(playlistLoginActivity).getConnectionId(playlistName,url);

                        userInfo.setConnection_id(connection_id);

                        AppDatabase.getInstance(playlistLoginActivity).saveUserInfo(userInfo);
                    }
                    else{
                        errorMessage = playlistLoginActivity.getString(R.string.str_error_unknown);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    errorMessage = playlistLoginActivity.getString(R.string.str_error_unknown);
                }
            }
        }

        @Override
        public void onError(String message, int code) {
            // Restores the login button and shows the message that was passed in as-is.
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.requestFocus();
            Toast.makeText(playlistLoginActivity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onStart() {
            loginButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public ApiRequest buildRequest() {
            // Sends the credentials as POST parameters and no extra headers, using the username
            // and password fields filled in by authenticate.
            return new ApiClient.ApiRequestBuilder()
                    .setMethod(ApiClient.POST)
                    .addParam("username", username)
                    .addParam("password", password)
                    .build();
        }
    };

    public ApiCallback addPlaylistCallback = new ApiCallback() {
        // onResult fills these from the server reply, and onSuccess reads them to decide whether
        // the add really succeeded.
        public boolean hasError;
        public String status = "";
        @Override
        public void onSuccess() {
            // A reply that parsed but carried an error flag is sent to onError, which shows its
            // own message and not the status.
            if (hasError) {
                onError(status, 0);
                return;
            }
            Toast.makeText(playlistLoginActivity, "Playlist added successfully.", Toast.LENGTH_SHORT).show();
            showPlaylistTab();
        }

        @Override
        public void onResult(String response) {
            // A reply that is not valid JSON leaves both fields unchanged, so onSuccess then
            // reports success.
            try {
                JSONObject jObjectData = new JSONObject(response);
                if (jObjectData.has("error")) {
                    hasError = jObjectData.getBoolean("error");
                }
                if (jObjectData.has("status")) {
                    status = jObjectData.getString("status");
                }
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }

        @Override
        public void onError(String message, int code) {
            // The local playlist already exists, so even on failure the user is taken to the
            // playlist tab and only told that the online add failed.
            showPlaylistTab();
            Toast.makeText(playlistLoginActivity, playlistLoginActivity.getString(R.string.str_can_not_add_to_online_server), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStream(@Nullable InputStream inputStream) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public ApiRequest buildRequest() {
            return new ApiClient.ApiRequestBuilder()
                    .setMethod(ApiClient.POST)
                    .addParam("userid",onlineUser.getUserId())
                    .addParam("url",url)
                    .addParam("name",playlistName)
                    .addParam("pwd",password)
                    .addParam("username",username)
                    .build();
        }
    };

    /**
     * Builds the connection record from the fields that the login chain has filled in, marks it as
     * this portal type with its token, and inserts it.
     */
    public final void saveConnection() {
        ConnectionInfoModel connectionInfoModel = new ConnectionInfoModel();
        connectionInfoModel.setFriendly_name(playlistName);
        // The stored domain URL is normalised again, while onResult looks up the connection id
        // with the unnormalised url field.
        connectionInfoModel.setDomain_url(UtilMethods.normalizeUrl(url));
        connectionInfoModel.setUsername(username);
        connectionInfoModel.setPassword(password);
        connectionInfoModel.setType("onestream");
        connectionInfoModel.setEpg_mode(epgMode);
        connectionInfoModel.setEpg_offset(epgOffset);
        connectionInfoModel.setGroup_channel_numbering(groupChannelNumbering);
        connectionInfoModel.setOnline(false);
        connectionInfoModel.setExpire_date(expireDate);
        connectionInfoModel.setOneStream(true);
        connectionInfoModel.setXstreamTimeZone(timeZone);
        connectionInfoModel.setOneStreamToken(oneStreamToken);
        // If auto login is enabled for this profile, set as default
        boolean isDefault = isMultiProfileAutoLogin(remoteConfig) && defaultProfileToggle.isSelected();
        connectionInfoModel.setIs_default_login_profile(isDefault);
        AppDatabase.getInstance(playlistLoginActivity).insertConnection(connectionInfoModel);
    }

}
