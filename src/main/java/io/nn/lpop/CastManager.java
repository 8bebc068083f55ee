package io.nn.lpop;

import com.google.android.gms.cast.framework.CastSession;

/** The app-wide cast session, the plugin packages and the sort code shown by the sort dialog. */
public final class CastManager {

    private CastManager() {
    }

    public static int currently_selected_sort;

    /** The recording plugin; its share targets are found by this package name. */
    public static String RECORDING_PLUGIN_PACKAGE = "com.media.fouru.recordingplugin";

    /** The plugin that plays time-shift streams. */
    public static String MX_PLUGIN_PACKAGE = "com.media.fouru.mxplugin";

    /** Set while a cast device is connected. */
    public static CastSession castSession;
}
