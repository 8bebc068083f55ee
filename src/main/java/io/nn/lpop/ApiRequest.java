package io.nn.lpop;

import java.util.Map;

/** An HTTP method and its form parameters, as ApiClient.ApiRequestBuilder builds them. */
public class ApiRequest {

    final String method;

    final Map<String, String> params;

    ApiRequest(String method, Map<String, String> params) {
        this.method = method;
        this.params = params;
    }
}
