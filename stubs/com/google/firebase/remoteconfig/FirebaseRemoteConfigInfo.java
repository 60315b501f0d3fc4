// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (Firebase, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
