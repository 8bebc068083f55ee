package io.nn.lpop;

/** Names shared by the screens: the built-in players and the plugin page request. */
public final class AppConstants {

    private AppConstants() {
    }

    /** The app's own player. */
    public static final String DEFAULT_PLAYER_LABEL = "Built-in Player";

    /** The device's video player. */
    public static final String PLAYER_SYSTEM = "System Player";

    /** Asks which player to use each time. */
    public static final String PLAYER_ALWAYS_ASK = "Always Ask";

    /** The "req_name" that opens the plugin page of SettingsFragmentActivity. */
    public static final String REQ_PLUGIN_NAME = "plugin";
}
