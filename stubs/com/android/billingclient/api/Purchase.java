// Stand-in for Google Play Billing, which is not served here: only what GooglePayClass calls; it answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;

/** A purchase read from its JSON, as a history record is. */
public class Purchase extends PurchaseHistoryRecord {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }
}
