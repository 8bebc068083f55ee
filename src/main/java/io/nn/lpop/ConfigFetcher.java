package io.nn.lpop;

import android.content.Context;

/** Fetches a config file; without a request it is a plain GET. */
public class ConfigFetcher {

    public ConfigFetcher() {
    }

    public void fetch(Context context, String url, ApiCallback callback, ApiRequest request) {
        new ApiTask(context, 0, url, request, callback).execute();
    }
}
