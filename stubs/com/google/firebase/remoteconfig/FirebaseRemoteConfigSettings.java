// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase, not served).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private boolean developerModeEnabled;

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setDeveloperModeEnabled(boolean enabled) {
            settings.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            // Returns one shared object that later setters still change; Firebase builds a new
            // one.
            return settings;
        }
    }
}
