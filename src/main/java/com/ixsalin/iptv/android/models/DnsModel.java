/*
 * Holds one server entry, filled only through the nested Builder, because DnsModel has no setters
 * or getters of its own. RemoteConfigModel keeps a list of them.
 */
package com.ixsalin.iptv.android.models;

/** One server address of the remote config's app_dns list. */
public class DnsModel {

    private String dns_title;
    private String url;
    private String dns_id;

    public static class Builder {

        /**
         * The Builder changes this one instance, and build returns that same object. As a result,
         * any with call made after build changes the model already returned.
         */
        private final DnsModel model = new DnsModel();

        public Builder() {
        }

        public Builder withDnsTitle(String title) {
            model.dns_title = title;
            return this;
        }

        public Builder withUrl(String url) {
            model.url = url;
            return this;
        }

        public Builder withDnsID(String id) {
            model.dns_id = id;
            return this;
        }

        public DnsModel build() {
            return model;
        }
    }
}
