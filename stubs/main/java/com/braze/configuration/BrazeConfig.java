/*
 * Stand-in for the Braze SDK's configuration (com.braze.configuration), not the real library: the
 * settings BrazeBridge gives through the builder.
 */
package com.braze.configuration;

public class BrazeConfig {
    private final String apiKey;
    private final String customEndpoint;
    private final boolean fcmRegistrationEnabled;
    private final String fcmSenderIdKey;
    private final boolean handlePushDeepLinksAutomatically;
    private final int sessionTimeout;

    private BrazeConfig(Builder builder) {
        apiKey = builder.apiKey;
        customEndpoint = builder.customEndpoint;
        fcmRegistrationEnabled = builder.fcmRegistrationEnabled;
        fcmSenderIdKey = builder.fcmSenderIdKey;
        handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
        sessionTimeout = builder.sessionTimeout;
    }

    @Override
    public String toString() {
        return "api_key=" + apiKey + " endpoint=" + customEndpoint + " fcm_registration=" + fcmRegistrationEnabled
                + " fcm_sender_id=" + fcmSenderIdKey + " push_deep_links=" + handlePushDeepLinksAutomatically
                + " session_timeout=" + sessionTimeout;
    }

    public static class Builder {
        private String apiKey;
        private String customEndpoint;
        private boolean fcmRegistrationEnabled;
        private String fcmSenderIdKey;
        private boolean handlePushDeepLinksAutomatically;
        /**
         * Stays 0 when the setter is never called, and toString prints that 0; in Braze an unset
         * timeout means the SDK's default applies.
         */
        private int sessionTimeout;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String endpoint) {
            this.customEndpoint = endpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.fcmRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
            this.fcmSenderIdKey = senderIdKey;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public Builder setSessionTimeout(int seconds) {
            this.sessionTimeout = seconds;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
