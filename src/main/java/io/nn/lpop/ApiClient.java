/*
 * Provides a fluent builder for ApiRequest. The method defaults to POST, and parameters keep their
 * insertion order, which sets the field order of the encoded form body.
 */
package io.nn.lpop;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the requests that ApiTask sends. */
public class ApiClient {

    public static final String POST = "POST";

    public static class ApiRequestBuilder {

        private String method = POST;

        /**
         * Adding a key again replaces its value but keeps the key's first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public ApiRequestBuilder() {
        }

        public ApiRequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public ApiRequestBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(method, params);
        }
    }
}
