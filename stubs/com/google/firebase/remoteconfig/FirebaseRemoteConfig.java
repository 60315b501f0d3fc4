// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served): there is no server,
// so a fetch fails and values come from the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;
    private Map<String, Object> defaults;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }
        };
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>();
    }

    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        // Before setDefaults this throws, where Firebase gives false; only true counts here, while
        // Firebase also reads 1 or yes.
        return Boolean.parseBoolean(String.valueOf(defaults.get(key)));
    }
}
