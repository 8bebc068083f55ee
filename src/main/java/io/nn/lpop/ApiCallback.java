package io.nn.lpop;

import java.io.InputStream;
import java.util.HashMap;

/** What an ApiTask asks for and reports: onStart before the request, then onResult and onSuccess, or onError. */
public interface ApiCallback {

    void onStart();

    void onResult(String response);

    void onStream(InputStream stream);

    void onSuccess();

    void onError(String message, int code);

    ApiRequest buildRequest();

    HashMap<String, String> getHeaders();
}
