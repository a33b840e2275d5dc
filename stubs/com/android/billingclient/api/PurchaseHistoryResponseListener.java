// Stand-in for Google Play Billing, which is not served here: only what GooglePayClass calls; it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
