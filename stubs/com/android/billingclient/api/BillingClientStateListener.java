// Stands in for com.android.billingclient.api.BillingClientStateListener (Play Billing Library 1.x, not served).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
