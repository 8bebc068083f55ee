package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The classic live page; it holds how a server address is resolved. */
public class LiveClassicFragment extends Fragment {

    /** The address that the URL redirects to, followed to the end, or the URL itself. */
    public static URL getResolvedUrl(URL url) throws IOException {
        URL current = url;
        for (int hops = 0; hops < 10; hops++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (code < 300 || code >= 400 || location == null) return current;
            current = new URL(current, location);
        }
        return current;
    }
}
