// Stands in for com.android.billingclient.api.Purchase (Play Billing Library 1.x, not served): a purchase read
// from the store's JSON (its productId is the sku).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
