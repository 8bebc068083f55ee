package com.ixsalin.iptv.android;

import com.media.fouru.player.R;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import server.PortalStubServer;

/** Test helper: the stub server on a free port, with the app's remote config pointed at it. */
public final class TestServer {

    private TestServer() {
    }

    /** Starts the server; the pairs of key and value override fields of the bundled default settings. */
    public static PortalStubServer start(Object... overrides) throws Exception {
        PortalStubServer server = PortalStubServer.start(0, Paths.get("stubs/server"));
        JSONObject config = new JSONObject(defaultSettings().replace("localhost:8089", "127.0.0.1:" + server.port()));
        for (int i = 0; i < overrides.length; i += 2) config.put((String) overrides[i], overrides[i + 1]);
        MyApplication.getInstance().getPrefManager().saveRemoteConfig(config.toString());
        return server;
    }

    private static String defaultSettings() throws IOException {
        try (InputStream in = MyApplication.getContext().getResources().openRawResource(R.raw.default_settings)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
