// Stands in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads, not served): no video ever
// loads, so none is shown and no reward is given.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    /**
     * Dropped, so no callback ever fires.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
