// Stand-in for Tencent HTTPDNS (not served): resolver settings.
package com.tencent.msdk.dns;

public class DnsConfig {
    final String dnsId;
    final int timeoutMills;

    private DnsConfig(Builder builder) {
        dnsId = builder.dnsId;
        timeoutMills = builder.timeoutMills;
    }

    public static class Builder {
        private String dnsId;
        private String token;
        private String dnsKey;
        private int logLevel;
        private int timeoutMills = 1000;
        private boolean enableReport;

        public Builder dnsId(String dnsId) {
            this.dnsId = dnsId;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder dnsKey(String dnsKey) {
            this.dnsKey = dnsKey;
            return this;
        }

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder timeoutMills(int timeoutMills) {
            this.timeoutMills = timeoutMills;
            return this;
        }

        public Builder enableReport(boolean enableReport) {
            this.enableReport = enableReport;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
