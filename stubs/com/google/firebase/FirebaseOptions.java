/*
 * Stand-in for Firebase (not served): the options an app is set up with.
 */
package com.google.firebase;

public final class FirebaseOptions {

    private final String mApiKey;
    private final String mApplicationId;
    private final String mProjectId;
    private final String mGcmSenderId;

    private FirebaseOptions(Builder builder) {
        mApiKey = builder.mApiKey;
        mApplicationId = builder.mApplicationId;
        mProjectId = builder.mProjectId;
        mGcmSenderId = builder.mGcmSenderId;
    }

    public String getGcmSenderId() {
        return mGcmSenderId;
    }

    public static final class Builder {
        private String mApiKey;
        private String mApplicationId;
        private String mProjectId;
        private String mGcmSenderId;

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            mProjectId = projectId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            mGcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * This build() accepts an unset or empty application ID; Firebase throws
         * IllegalStateException when none is set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
