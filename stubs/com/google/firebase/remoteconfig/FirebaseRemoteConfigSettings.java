package com.google.firebase.remoteconfig;

/**
 * Stand-in for the remote-config settings; the stand-in has no fetch throttling to relax.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
