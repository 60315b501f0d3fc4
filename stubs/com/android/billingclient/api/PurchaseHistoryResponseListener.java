// Stands in for com.android.billingclient.api.PurchaseHistoryResponseListener (Play Billing Library 1.x, not served).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
